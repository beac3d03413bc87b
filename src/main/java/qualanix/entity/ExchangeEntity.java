package qualanix.entity;

import java.util.ArrayList;

public class ExchangeEntity {
    public String name = "";
    public ArrayList<String> bankList;

    public ExchangeEntity() {
        bankList = new ArrayList<>();
    }

    public ExchangeEntity(String name, ArrayList<String> bankList) {
        this.name = name;
        this.bankList = bankList;
    }

    @Override
    public String toString() {
        return "ExchangeEntity{" +
                "name='" + name + '\'' +
                ", bankList=" + bankList +
                '}';
    }
}
