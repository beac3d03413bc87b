/*
 * Checks whether a file's MD5 matches an expected hex digest, returning false on any failure.
 */
package net.alrinex.android.dhqq.tool;

import net.alrinex.android.dhqq.util.MD5Util;

/**
 * 文件的md5与给定的md5比较
 * */
public class MD5equalsmd5 {
	public static boolean isEquals(String md5,String filePath){
		boolean equal=false;
		try {
			String fileMd5=MD5Util.md5sum(filePath);
			// Left-pads short digests to 32 characters, e.g. "ab12" gets 28 leading zeros.
			if(md5.length()<32){
				StringBuffer strBuf=new StringBuffer();
				for(int i=0;i<32-md5.length();i++){
					strBuf.append("0");
				}
				strBuf.append(md5);
				md5=strBuf.toString();
			}
			//统一转大写比较，
			md5=md5.toUpperCase();
			fileMd5=fileMd5.toUpperCase();
			equal=md5.equals(fileMd5);
			
		} catch (Exception e) {}
		return equal;
	}
	
}
