/*
 * Keeps the process-wide exchange list, with each exchange's banks, together with the choices
 * built around it. These are a chosen first exchange, a target broker name, a target province and
 * the exchanges offered for mail. parse fills all of them from one server reply, then reorders the
 * list so the user's first exchange, or else the server's, comes first. AreaUtil and BrokerUtil
 * read the target province and broker name afterwards to order their own lists. moveToFirst can
 * also put a named bank first within an exchange's bank list.
 */
package qualanix.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import qualanix.entity.ExchangeEntity2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeUtil {
    private static ExchangeUtil instance;

    public String[] getShowMailExchanges() {
        return showMailExchanges;
    }

    public void setShowMailExchanges(String[] showMailExchanges) {
        this.showMailExchanges = showMailExchanges;
    }

    private ExchangeUtil() {
    }

    /**
     * setList swaps in a new list object; references obtained earlier from getList still point at
     * the old one.
     */
    private ArrayList<ExchangeEntity2> list = new ArrayList<>();

    public static ExchangeUtil getInstance() {
        if (instance == null) {
            synchronized (ExchangeUtil.class) {
                if (instance == null) {
                    instance = new ExchangeUtil();
                }
            }
        }
        return instance;
    }

    public ArrayList<ExchangeEntity2> getList() {
        return list;
    }

    public void setList(ArrayList<ExchangeEntity2> list) {
        this.list = list;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentBankPosition() {
        return currentBankPosition;
    }

    public void setCurrentBankPosition(int currentBankPosition) {
        this.currentBankPosition = currentBankPosition;
    }

    private int currentPosition;
    private int currentBankPosition;
    /**
     * The user's chosen first exchange id; when it is empty, parse falls back to the server's
     * firstex.
     */
    private String ex;

    public String getTargetJJS() {
        return targetJJS;
    }

    public void setTargetJJS(String targetJJS) {
        this.targetJJS = targetJJS;
    }

    public String getTargetProvince() {
        return targetProvince;
    }

    public void setTargetProvince(String targetProvince) {
        this.targetProvince = targetProvince;
    }

    private String targetJJS;
    private String targetProvince;
    /**
     * Filled by parse from the reply's "mail" string split on commas; a missing key gives
     * optString's "", which splits into a one-element array holding "".
     */
    private String[] showMailExchanges;

    public void parse(String result) {
        if (null == result) {
            return;
        }
        try {
            JSONObject jsonResult = new JSONObject(result);

            // Inside this branch, getString throws for a missing "jjs_name" or "province". The
            // catch then leaves the exchange list rebuilt and reordered, but keeps the targets and
            // mail exchanges from the previous reply.
            if (jsonResult.has("r") && "1".equals(jsonResult.get("r"))) {
                //第一优先交易所
                firstex = jsonResult.optString("firstex");
                JSONArray jsonArray = jsonResult.getJSONArray("data");
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ExchangeEntity2 exchangeEntity2 = new ExchangeEntity2();

                    exchangeEntity2.setExchangeId(jsonArray.getJSONArray(i).getString(0));

                    exchangeEntity2.setExchangeName(jsonArray.getJSONArray(i).getString(1));

                    // The third element is a comma-separated bank string: "b1,b2" gives [b1, b2],
                    // while "" gives a single empty entry.
                    String[] bankNames = jsonArray.getJSONArray(i).getString(2).split(",");
                    ArrayList<String> bankList = new ArrayList<>();
                    for (int j = 0; j < bankNames.length; j++) {
                        bankList.add(bankNames[j]);
                    }
                    exchangeEntity2.setBankList(bankList);
                    list.add(exchangeEntity2);

                }


                if (TextUtils.isEmpty(ex)) {//没有选择第一优先
                    //服务器返回第一优先交易所
                    if (firstex != null){
                        // optString yields "" for a missing key, so in that case this looks for an
                        // exchange whose id is "" and otherwise changes nothing.
                        moveToFirst(firstex, "");
                    }
                } else {
                    // The user's own choice wins over the server's firstex.
                    moveToFirst(ex, "");
                }
                //  选中的基金商
                setTargetJJS(jsonResult.getString("jjs_name"));

                //  选中的省
                setTargetProvince(jsonResult.getString("province"));

                // 获取要显示的邮寄交易所
                showMailExchanges = jsonResult.optString("mail").split(",");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //移到第一项
    public void moveToFirst(String exchangeId, String bankName) {

        // Moves the exchange whose id equals exchangeId to the front. It also puts any bank equal
        // to bankName first in that exchange's bank list and keeps the others in order, so banks
        // [b1, b2, b3] with b2 give [b2, b1, b3]. An empty bankName, as parse passes, just copies
        // the bank list. exchangeId must be non-null.
        if (list != null && list.size() != 0) {
            for (ExchangeEntity2 entity : list) {
                if (exchangeId.equals(entity.getExchangeId())) {
                    ArrayList<String> bankList = entity.getBankList();
                    ArrayList<String> newBankList = new ArrayList<>();
                    for (String bank : bankList) {
                        // Several equal banks each go to index 0, so the last of them ends up
                        // first.
                        if (bankName.equals(bank)) {
                            newBankList.add(0, bank);

                        } else {
                            newBankList.add(bank);
                        }
                        // The entity now holds a new list object, so callers still holding its
                        // previous bank list do not see the reorder.
                        entity.setBankList(newBankList);
                    }
                    list.remove(entity);
                    list.add(0, entity);
                    // Breaking right after changing the list keeps the for-each from throwing
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public String getFirstex() {
        return firstex;
    }

    public void setFirstex(String firstex) {
        this.firstex = firstex;
    }

    /**
     * The server's first exchange id, which parse reads with optString and so never sets to null.
     */
    private String firstex;

}
