package net.alrinex.android.dhqq.tool;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.alrinex.android.dhqq.util.FileUtil;

/**
 * 把 assets 中的文件复制到应用的 files 目录（复制到SD卡见 Assets2SDCardUtil）
 */
public class Assets2DataCardUtil {

	/**
	 * 把 asset 复制为 files 目录下的 fileName
	 *
	 * @return 复制得到的文件
	 */
	public static File write2DataFromInput(String asset, String fileName, Context context) throws IOException {
		return FileUtil.getInstance().write2DirFromInput(context.getFilesDir(), fileName,
				context.getAssets().open(asset));
	}
}
