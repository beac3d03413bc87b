/*
 * Plain bean for an exchange with its id, its name and the bank names offered with it.
 */
package qualanix.entity;

import java.util.ArrayList;

/**
 * 服务器返回的交易所: id、名称和可选银行.
 */
public class ExchangeEntity2 {
    private String exchangeId;
    private String exchangeName;
    /**
     * Starts empty, so getBankList returns null only after setBankList(null). The getter hands out
     * the live list, so callers' changes show up here.
     */
    private ArrayList<String> bankList = new ArrayList<>();

    public String getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public ArrayList<String> getBankList() {
        return bankList;
    }

    public void setBankList(ArrayList<String> bankList) {
        this.bankList = bankList;
    }
}
