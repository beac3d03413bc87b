/*
 * Keeps push tags in sync with the user's choice. deleteTags records the chosen tags, then asks
 * the tag service to set them and delete every other known tag. The full tag list is fetched from
 * a shuffled server URL list and kept in allTags. Until it loads, each deleteTags call starts a
 * new fetch, which applies that call's tags when the reply arrives. setSingleTag and
 * deleteSingleTag call XGPushManager directly for one tag.
 */
package qualanix.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Collections;

import qualanix.service.XingeTagService;

import net.alrinex.android.dhqq.application.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushTagsUtil {
    private static PushTagsUtil instance;

    private PushTagsUtil() {
    }

    private ArrayList<String> allTags;//所有推送标签

    private ArrayList<String> tagList;//用户选择的推送标签

    public static final PushTagsUtil getInstance() {
        if (instance == null) {
            synchronized (PushTagsUtil.class) {
                if (instance == null) {
                    instance = new PushTagsUtil();
                }
            }
        }
        return instance;
    }

    //先从服务器获取全部tag列表
    private void pullTags(final ArrayList<String> tagList) {
        // Shuffles ExchangeParserUtil's shared URL list in place, so the new order also applies to
        // getRandomUrl and moveToFirst there. The shuffled list goes to ServerHttp.createUrl with
        // the tag path.
        if (ExchangeParserUtil.getInstance().uploadHttp != null) {
            Collections.shuffle(ExchangeParserUtil.getInstance().uploadHttp);
            ArrayList<String> list = ServerHttp.createUrl(ExchangeParserUtil.getInstance().uploadHttp, "/?c=yb.etags");

            //发送获取标签列表请求
            ServerHttp.send(list, new ServerHttp.ServerHttpCallback() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.d(responseInfo.result);
                    try {
                        String s = responseInfo.result;
                        if (null != s) {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("r") && "1".equals(jsonObject.getString("r"))) {
                                if (jsonObject.has("data")) {
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // allTags is replaced only when "r" is "1" and "data" exists.
                                    // Otherwise it stays null and the next call fetches again.
                                    allTags = new ArrayList<String>();
                                    for (int i = 0; i < data.length(); i++) {
                                        allTags.add(data.getString(i));
                                    }
                                }
                            }
                            // Uses the tagList captured from the call that started this fetch;
                            // when no tag list has loaded, nothing is sent.
                            if (tagList != null && allTags != null) {
                                addTags(tagList);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also discards a list that the failed loop left partly filled.
                        allTags = null;
                    }
                }

                // A failed request changes nothing, so the chosen tags are applied only when
                // deleteTags runs again.
                @Override
                public void onFailure(HttpException error, String msg) {

                }

            });

        }
    }


    //删除不需要的标签
    public void deleteTags(ArrayList<String> tagList) {
        this.tagList = tagList;
        LogUtils.d("add push tag:" + tagList.toString());
        // tagList must be non-null, since it is logged first. Once allTags is loaded the tags are
        // sent at once; before that, each call starts its own fetch.
        if (allTags == null) {
            pullTags(tagList);
        } else {
            addTags(tagList);
        }
    }


    //添加需要的标签
    private void addTags(ArrayList<String> tagList) {
        //未选择的标签都要删除
        ArrayList<String> delTags = new ArrayList<String>(allTags);
        // For example, allTags [a,b,c] and tagList [b] give deletes [a,c] and sets [b]. Selected
        // tags missing from allTags are still set.
        delTags.removeAll(tagList);

        // Hands the app context, the tags to delete and the chosen tags to XingeTagService to
        // apply.
        XingeTagService.startService(AppContext.CONTEXT, delTags, tagList);

    }

    /**
     * Changes a single tag directly and does not touch allTags or tagList.
     */
    public void setSingleTag(String tag) {
        LogUtils.d("设置标签:" + tag);
        XGPushManager.setTag(AppContext.CONTEXT, tag);
    }

    /**
     * Passes the tag straight to XGPushManager.deleteTag; a later deleteTags call sets it again if
     * it is among the chosen tags.
     */
    public void deleteSingleTag(String deleteTag) {
        LogUtils.d("删除标签:" + deleteTag);
        XGPushManager.deleteTag(AppContext.CONTEXT, deleteTag);
    }
}
