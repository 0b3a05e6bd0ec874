package com.selnelor.dlna.player;

import android.graphics.Bitmap;

/**
 * 解码结束接口
 */
public interface DecodeFinishListener {

	/**
	 * 解码结束回调函数
	 * @param bitmap    解码内容
	 * @param imageInfo 解码参数
	 * @param error     错误信息
	 */
	public abstract void onDecodeFinish(Bitmap bitmap, ImageInfo imageInfo, DecodeImageThread.DecodeError error);
}
