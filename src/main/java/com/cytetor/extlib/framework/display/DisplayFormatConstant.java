/*
 * Integer codes for display output formats, the result codes returned by
 * DisplayFormatOperation.setDisplayFormat, and the two values of the optimal-format flag. Format
 * codes are passed unchanged to HiDisplayManager.setFmt, and result codes start at 100 so they can
 * never collide with a format code.
 */
package com.cytetor.extlib.framework.display;

public class DisplayFormatConstant {

	/**
	 * HDTV and standard-definition codes run from 0 to 18 without gaps; setDisplayFormat checks
	 * ENC_FMT_PAL, ENC_FMT_NTSC and both 1080i codes by value, so renumbering them changes which
	 * requests it blocks.
	 */
	public static final int ENC_FMT_1080P_60 = 0;
	public static final int ENC_FMT_1080P_50 = 1;
	public static final int ENC_FMT_1080P_30 = 2;
	public static final int ENC_FMT_1080P_25 = 3;
	public static final int ENC_FMT_1080P_24 = 4;
	public static final int ENC_FMT_1080i_60 = 5;
	public static final int ENC_FMT_1080i_50 = 6;
	public static final int ENC_FMT_720P_60 = 7;
	public static final int ENC_FMT_720P_50 = 8;
	public static final int ENC_FMT_576P_50 = 9;
	public static final int ENC_FMT_480P_60 = 10;
	public static final int ENC_FMT_PAL = 11;
	public static final int ENC_FMT_PAL_N = 12;
	public static final int ENC_FMT_PAL_Nc = 13;
	public static final int ENC_FMT_NTSC = 14;
	public static final int ENC_FMT_NTSC_J = 15;
	public static final int ENC_FMT_NTSC_PAL_M = 16;
	public static final int ENC_FMT_SECAM_SIN = 17;
	public static final int ENC_FMT_SECAM_COS = 18;

	/**
	 * Frame-packing codes continue the same sequence at 19 to 21.
	 */
	public static final int ENC_FMT_1080P_24_FRAME_PACKING = 19;
	public static final int ENC_FMT_720P_60_FRAME_PACKING = 20;
	public static final int ENC_FMT_720P_50_FRAME_PACKING = 21;

	/**
	 * PC timing codes fill 22 to 42; codes 43 to 63 are not assigned here.
	 */
	public static final int ENC_FMT_861D_640X480_60 = 22;
	public static final int ENC_FMT_VESA_800X600_60 = 23;
	public static final int ENC_FMT_VESA_1024X768_60 = 24;
	public static final int ENC_FMT_VESA_1280X720_60 = 25;
	public static final int ENC_FMT_VESA_1280X800_60 = 26;
	public static final int ENC_FMT_VESA_1280X1024_60 = 27;
	public static final int ENC_FMT_VESA_1360X768_60 = 28;                   //[0x1c]
	public static final int ENC_FMT_VESA_1366X768_60 = 29;
	public static final int ENC_FMT_VESA_1400X1050_60 = 30;
	public static final int ENC_FMT_VESA_1440X900_60 = 31;
	//reduce blank mode,RB:ReducedBlanking
	public static final int ENC_FMT_VESA_1440X900_60_RB = 32;
	public static final int ENC_FMT_VESA_1600X900_60_RB = 33;
	public static final int ENC_FMT_VESA_1600X1200_60 = 34;
	public static final int ENC_FMT_VESA_1680X1050_60 = 35;
	//reduce blank mode
	public static final int ENC_FMT_VESA_1680X1050_60_RB = 36;
	public static final int ENC_FMT_VESA_1920X1080_60 = 37;
	public static final int ENC_FMT_VESA_1920X1200_60 = 38;
	public static final int ENC_FMT_VESA_1920X1440_60 = 39;
	public static final int ENC_FMT_VESA_2048X1152_60 = 40;                      //[0x28]
	//reduce blank mode
	public static final int ENC_FMT_VESA_2560X1440_60_RB = 41;
 	public static final int ENC_FMT_VESA_2560X1600_60_RB = 42;

	/**
	 * setDisplayFormat treats 64 through 75 (ENC_FMT_3840X2160_24 to ENC_FMT_3840X2160_29_97) as
	 * one range, so the 4096X2160 codes 69 to 73 fall inside it too; for example, 70 is refused
	 * when the video output is disabled, and adding a code inside this span puts it under the same
	 * check.
	 */
	public static final int ENC_FMT_3840X2160_24 = 64;
	public static final int ENC_FMT_3840X2160_25 = 65;
	public static final int ENC_FMT_3840X2160_30 = 66;
	public static final int ENC_FMT_3840X2160_50 = 67;
	public static final int ENC_FMT_3840X2160_60 = 68;
	public static final int ENC_FMT_4096X2160_24 = 69;
	public static final int ENC_FMT_4096X2160_25 = 70;
	public static final int ENC_FMT_4096X2160_30 = 71;
	public static final int ENC_FMT_4096X2160_50 = 72;
	public static final int ENC_FMT_4096X2160_60 = 73;
	public static final int ENC_FMT_3840X2160_23_976 = 74;
	public static final int ENC_FMT_3840X2160_29_97 = 75;

	/**
	 * These fractional-rate codes lie above 75, outside the range check that setDisplayFormat
	 * applies to 4K codes.
	 */
	public static final int ENC_FMT_720P_59_94 = 76;
	public static final int ENC_FMT_1080P_59_94 = 77;
	public static final int ENC_FMT_1080P_29_97 = 78;
	public static final int ENC_FMT_1080P_23_976 = 79;
	public static final int ENC_FMT_1080i_59_94 = 80;

	/**
	 * SUCCESS means the format was applied and saved, NORMAL means an HDR mode blocked an
	 * interlaced or SD format, FAILURE_2 means the display lacks PAL or NTSC, and FAILURE_3 means
	 * a 4K code was requested while the output is disabled.
	 */
	public static final int DISPLAYFORM_SET_SUCCESS = 100;
	public static final int DISPLAYFORM_SET_NORMAL = 101;
	public static final int DISPLAYFORM_SET_FAILURE_2 = 102;
	public static final int DISPLAYFORM_SET_FAILURE_3 = 103;
	public static final int DISPLAYFORM_SET_FAILURE_4 = 104;

	/**
	 * setDisplayFormat writes OPTIMALFORMATDISABLE after every format it applies.
	 */
	public static final int OPTIMALFORMATENABLE = 1;		// can get optimal format for HDMI output
	public static final int OPTIMALFORMATDISABLE = 0;		// can't get optimal format for HDMI output
	
}
