/*
 * Copies the asset tree rooted at the app's root directory name onto the SD card at the same
 * relative paths. It walks the tree by recursion, creating each folder before descending into it.
 */
package net.alrinex.android.dhqq.tool;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.util.FileUtil;

public class Assets2SDCardUtil {

	public static void write2SDCardFromAssets(Context context){
		deepFile(context,AppConstants.APP_ROOT_DIR);
	}
	private static void deepFile(Context context,String path){
		try {
			String[]children=context.getAssets().list(path);
			// A path with listed children is a folder. Anything else, including an empty folder,
			// is opened as a file.
			if(children.length>0){
				//是文件夹
				FileUtil.getInstance().createDirInSDCard(path);
				for(String child:children){
					deepFile(context,path+"/"+child);
				}
			}else{
				//是文件
				InputStream inputStream = context.getAssets().open(path);
				FileUtil.getInstance().write2SDFromInput(path,inputStream);
				
			}
		} catch (IOException e) {
			// Failures are only printed, so one bad entry aborts just its own subtree.
			e.printStackTrace();
		}
	}
	
}
