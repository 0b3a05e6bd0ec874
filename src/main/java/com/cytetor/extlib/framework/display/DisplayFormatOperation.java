/*
 * Reads and changes the display output format through a HiDisplayManager. setDisplayFormat checks
 * the requested code against the display's reported PAL/NTSC support, the enable state of output 0
 * and the current HDR type. Only if all three checks pass does it apply the format, save it and
 * turn automatic optimal-format selection off. Callers get one of the DisplayFormatConstant
 * DISPLAYFORM_SET_* codes back.
 */
package com.cytetor.extlib.framework.display;

import android.graphics.Rect;

import com.selnelor.android.hidisplaymanager.DispFmt;
import com.selnelor.android.hidisplaymanager.HiDisplayManager;
import com.cytetor.extlib.utils.Version;

public class DisplayFormatOperation {

	private static final String TAG = "HyExtLib_DisplayFormatOperation_" + Version.VERSION;

	/**
	 * Values compared with getHDRType; only DOLBY and HDR10 change the outcome of
	 * setDisplayFormat.
	 */
	public static final int TV_HDR_MODE_SDR = 0;

	public static final int TV_HDR_MODE_DOLBY = 1;

	public static final int TV_HDR_MODE_HDR10 = 2;
	public static final int TV_HDR_MODE_AUTO = 3;

	/**
	 * Each instance creates its own manager.
	 */
	private HiDisplayManager mHidisplayManager = new HiDisplayManager();

	private Rect mRect;

	public int getDisplayFormat() {
		return mHidisplayManager.getFmt();
	}

	public int getOptimalFormatEnable() {
		return mHidisplayManager.getOptimalFormatEnable();
	}

	public int setDisplayFormat(int config_type) {
		mRect = mHidisplayManager.getGraphicOutRange();
		// A zero from output 0 makes the 4K range check below refuse the request; for example,
		// config_type 66 returns FAILURE_3.
		final int videoTvoutEnable = mHidisplayManager.getOutputEnable(0);

		// 获取能力集合
		DispFmt dispfmt = mHidisplayManager.getDisplayCapability();

		// 显示器未报告支持PAL/NTSC时，不切换到该格式
		if ((null != dispfmt) && ((DisplayFormatConstant.ENC_FMT_PAL == config_type && 0 == dispfmt.ENC_FMT_PAL) || (DisplayFormatConstant.ENC_FMT_NTSC == config_type && 0 == dispfmt.ENC_FMT_NTSC))) {
			/* 不支持的格式 */
			return DisplayFormatConstant.DISPLAYFORM_SET_FAILURE_2;
		}

		// 输出未使能时，不切换到4K格式
		if (videoTvoutEnable == 0 && config_type >= DisplayFormatConstant.ENC_FMT_3840X2160_24 && config_type <= DisplayFormatConstant.ENC_FMT_3840X2160_29_97) {
			// Every early return leaves the current format and the optimal-format flag untouched.
			return DisplayFormatConstant.DISPLAYFORM_SET_FAILURE_3;
		}

		int hdrType = mHidisplayManager.getHDRType();
		// Example: with hdrType 2 (HDR10), a request for PAL (11) returns NORMAL (101) and setFmt
		// is never called.
		if ((hdrType == TV_HDR_MODE_DOLBY || hdrType == TV_HDR_MODE_HDR10) && (config_type == DisplayFormatConstant.ENC_FMT_1080i_60 || config_type == DisplayFormatConstant.ENC_FMT_1080i_50 || config_type == DisplayFormatConstant.ENC_FMT_PAL || config_type == DisplayFormatConstant.ENC_FMT_NTSC)) {
			return DisplayFormatConstant.DISPLAYFORM_SET_NORMAL;
		}

		// Format is set, then persisted, then optimal-format selection is switched off, so
		// getOptimalFormatEnable reads 0 after any successful call.
		mHidisplayManager.setFmt(config_type);
		/*
		 * 保存分辩率
		 */
		mHidisplayManager.saveParam();

		// 设置分辩更新成功,设置optimalFormat无效
		mHidisplayManager.setOptimalFormatEnable(DisplayFormatConstant.OPTIMALFORMATDISABLE);
		return DisplayFormatConstant.DISPLAYFORM_SET_SUCCESS;
	}

	/**
	 * Passes the value straight through; callers use OPTIMALFORMATENABLE or OPTIMALFORMATDISABLE.
	 */
	public void setOptimalFormatEnable(int nEnable) {
		mHidisplayManager.setOptimalFormatEnable(nEnable);
	}

}
