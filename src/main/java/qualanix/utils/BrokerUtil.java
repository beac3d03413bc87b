/*
 * Holds the single process-wide list of brokers parsed from a server reply, plus a selected
 * position that callers set and read. parse rebuilds the list when the reply's "r" is the string
 * "1". It then moves the broker whose name equals ExchangeUtil's target broker name to the front,
 * which needs that name to be set and non-null. Null input or another "r" leaves the list
 * unchanged, and a JSON error may leave it partly filled.
 */
package qualanix.utils;

import java.util.ArrayList;

import qualanix.entity.BrokerEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrokerUtil {
    private static BrokerUtil instance;

    private BrokerUtil() {
    }

    private ArrayList<BrokerEntity> list = new ArrayList<>();

    public ArrayList<BrokerEntity> getList() {
        return list;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private int currentPosition;

    public static BrokerUtil getInstance() {
        if (instance == null) {
            synchronized (BrokerUtil.class) {
                if (instance == null) {
                    instance = new BrokerUtil();
                }
            }
        }
        return instance;
    }

    public void parse(String result) {
        if (null == result) {
            return;
        }
        try {
            JSONObject jsonResult = new JSONObject(result);

            if (jsonResult.has("r") && "1".equals(jsonResult.get("r"))) {
                JSONArray jsonArray = jsonResult.getJSONArray("data");
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BrokerEntity brokerEntity = new BrokerEntity();

                    // The order here is name then id, the reverse of the id-then-name rows
                    // AreaUtil reads.
                    brokerEntity.setBrokerName(jsonArray.getJSONArray(i).getString(0));
                    brokerEntity.setBrokerId(jsonArray.getJSONArray(i).getString(1));

                    list.add(brokerEntity);

                }
                removeToFirst(list);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //移到第一项
    public void removeToFirst(ArrayList<BrokerEntity> list) {
        if (list != null && list.size() != 0) {
            for (BrokerEntity entity : list) {
                if (ExchangeUtil.getInstance().getTargetJJS().equals(entity.getBrokerName())) {
                    list.remove(entity);
                    list.add(0, entity);
                    // The break ends the for-each right after changing the list, which would
                    // otherwise throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
