/*
 * Converts server responses between JSON, ChangeFile models and protobuf auth messages.
 * String2Update parses the change-list response through JsonArray2ChangeFile and picks one file to
 * update. The protobuf helpers encode a username/password message to bytes or a string and decode
 * it back.
 */
package net.alrinex.android.dhqq.tool;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.model.Test;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelToModelUtil {

	/**
	 * json数组转 ChangeFile列表
	 * @throws JSONException 
	 */
	public static ArrayList<ChangeFile> JsonArray2ChangeFile(JSONArray jsons) throws JSONException{
		ArrayList<ChangeFile> lists=new ArrayList<ChangeFile>();
		if(jsons==null || jsons.length()==0){
			return lists;
		}else{
			for(int i=0;i<jsons.length();i++){
				JSONObject json=(JSONObject) jsons.get(i);
				// For example, "\\a\\b.txt" becomes "/a/b.txt" here and "a/b.txt" after the
				// leading-slash loop.
				String path=json.getString("path").replaceAll("\\\\", "/");//注意路径中的 \  要替换成/
				while(path.startsWith("/")){path=path.substring(1);}//文件保存的路径必须去掉 第一个/
				// Silently skips entries whose path climbs out of the target directory.
				if(!isRelativeInside(path)){
					continue;
				}
				String md5=json.getString("md5");
				String status=json.getString("status");
				long updatetime=json.getLong("updatetime");
				int fileSize=json.getInt("filesize");
				ChangeFile item=new ChangeFile();
				item.setPath(path);
				item.setMd5(md5);
				item.setStatus(status);
				item.setUpdatetime(String.valueOf(updatetime));
				item.setFileSize(fileSize);
				item.setErrorNumber(0);
				item.setDown(0);
				lists.add(item);
			}
		}
		return lists;
	}
	
	/**
	 * Rejects any path with a ".." segment, e.g. "a/../b". Empty segments from double slashes are
	 * allowed.
	 */
	private static boolean isRelativeInside(String path){
		for(String segment:path.split("/")){
			if("..".equals(segment)){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 把获取差异文件的响应内容 转变成 ChangeFile对象 
	 * return null 不需要升级， else return 升级内容
	 * */
	public static ChangeFile String2Update(String res) throws JSONException{
		// The op fields and count are read outside the try, so a malformed response throws to the
		// caller. Only code affects the result.
		JSONObject json=new JSONObject(res);
		JSONObject op=json.getJSONObject("op");
		Long nanotime=op.getLong("nanotime");
		String code=op.getString("code");//请求状态码
		String info=op.getString("info");
		String time=op.getString("time");
		String  timestamp=op.getString("timestamp");
		
		int count=json.getInt("count");
		JSONArray changelist=json.getJSONArray("changelist");
		
		try {
			if(code.equals("Y")&&count!=0){
				//需要升级，解析升级
				//得到要升级到最新的内容   return null  不需要升级，  else return 升级内容
				
				//1.先转成列表
				ArrayList<ChangeFile> lists=JsonArray2ChangeFile(changelist);

				//2. 筛选 1个 要更新的内容
				if(lists==null||lists.size()==0){
					return null;
				}else{
					// Returns the first add or update entry in list order, and entries with any
					// other status are ignored.
					for(ChangeFile item:lists){
						if(AppConstants.STATUS_ADD.equals(item.getStatus())||AppConstants.STATUS_UPDATE.equals(item.getStatus())){
							return item;						
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//可能抛出异常，或者元素为空  返回null
		return null;
	}
	
	
	
	/**
	 * 创建username 和 pw 的 protobuf2byte[];
	 * */
	public static byte[] creatPB2Byte(String username,String password){
		Test.auth_c2s.Builder builder=Test.auth_c2s.newBuilder();
		builder.setUsername(username);
		builder.setPassword(password);
		return builder.build().toByteArray();
	}
	
	/**
	 * 创建username 和 pw 的 protobuf2string;
	 * */
	public static String creatPB2String(String username,String password){
		String info;
		byte[] buf=creatPB2Byte(username, password);
		try {
			// Decodes the raw protobuf bytes as UTF-8 text.
			info = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			info=new String(buf);
		}
		return info;
	}
	
	
	/**
	 * byte[] 转 Protobuf2 对象
	 * */
	public static Test.auth_c2s byte2PB(byte[] res) throws InvalidProtocolBufferException{
		return Test.auth_c2s.parseFrom(res);
	}
	
	/**
	 * string 转换成 protobuf2对象 在无法转换的时候出异常，
	 * @throws InvalidProtocolBufferException 
	 * */
	public static Test.auth_c2s string2PB(String res) throws InvalidProtocolBufferException{
		
		// Re-encodes with the platform default charset before parsing, and returns null for null
		// input.
		return res==null?null:byte2PB(res.getBytes());
	}
	
}
