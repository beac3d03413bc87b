/*
 * Holds the single process-wide list of areas parsed from a server reply, plus a selected position
 * that callers set and read. parse clears and refills that list, then moves the area named by
 * ExchangeUtil's target province to the front. ExchangeUtil must therefore hold a non-null target
 * province first. getList hands out the same list object that later parse calls rewrite.
 */
package qualanix.utils;

import java.util.ArrayList;

import qualanix.entity.AreaEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaUtil {
    private static AreaUtil instance;
    private AreaUtil() {
    }
    private ArrayList<AreaEntity> list = new ArrayList<AreaEntity>();
    private int currentPosition;

    public static AreaUtil getInstance() {
        if (instance == null) {
            synchronized (AreaUtil.class) {
                if (instance == null) {
                    instance = new AreaUtil();
                }
            }
        }
        return instance;
    }

    public ArrayList<AreaEntity> getList() {
        return list;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Returns null for null input, the shared list when "r" is "1", and a new empty list
     * otherwise. In that last case the shared list stays as it was, unless a JSON error hit after
     * it was cleared.
     */
    public ArrayList<AreaEntity> parse(String result) {
        if (null == result) {
            return null;
        }
        try {
            JSONObject jsonResult = new JSONObject(result);

            // get returns the raw value, so only the string "1" passes; a numeric 1 does not equal
            // it.
            if (jsonResult.has("r") && "1".equals(jsonResult.get("r"))) {
                JSONArray jsonArray = jsonResult.getJSONArray("data");
                list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    AreaEntity areaEntity = new AreaEntity();
                    // Each data element is an array with the id at index 0 and the name at index
                    // 1.
                    areaEntity.setAreaId(jsonArray.getJSONArray(i).getString(0));
                    areaEntity.setAreaName(jsonArray.getJSONArray(i).getString(1));
                    list.add(areaEntity);
                }
                removeToFirst();
                return list;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<AreaEntity>();
    }

    //移到第一项
    public void removeToFirst() {
        if (list != null && list.size() != 0) {
            for (AreaEntity entity : list) {
                if (ExchangeUtil.getInstance().getTargetProvince().equals(entity.getAreaName())) {
                    list.remove(entity);
                    list.add(0, entity);
                    // Stopping right after the move ends the for-each over a list it just changed,
                    // which would otherwise throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
