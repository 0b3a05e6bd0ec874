/*
 * Maps integer video codec codes to enum constants that each carry that code and a display name;
 * getFormat turns a numeric code into its constant, and getName and getValue read the two stored
 * fields back.
 */
package com.selnelor.dlna.file.util;

public enum VideoFormat {
	
	/**
	 * Each constant's value equals its position in this list, 0 through 16, and the cases in
	 * getFormat rely on that numbering.
	 */
	HI_UNF_VCODEC_TYPE_MPEG2(0, "MPEG2"),
	HI_UNF_VCODEC_TYPE_MPEG4(1, "MPEG4"),
	HI_UNF_VCODEC_TYPE_AVS(2, "AVS"),
	HI_UNF_VCODEC_TYPE_H263(3, "H263"),
	HI_UNF_VCODEC_TYPE_H264(4, "H264"),
	/**
	 * REAL8 and REAL9 have different codes but both report the name "REAL", so getName alone
	 * cannot tell them apart.
	 */
	HI_UNF_VCODEC_TYPE_REAL8(5, "REAL"),
	HI_UNF_VCODEC_TYPE_REAL9(6, "REAL"),
	HI_UNF_VCODEC_TYPE_VC1(7, "VC-1"),
	HI_UNF_VCODEC_TYPE_VP6(8, "VP6"),
	HI_UNF_VCODEC_TYPE_VP6F(9, "VP6F"),
	HI_UNF_VCODEC_TYPE_VP6A(10, "VP6A"),
	HI_UNF_VCODEC_TYPE_MJPEG(11, "MJPEG"),
	HI_UNF_VCODEC_TYPE_SORENSON(12, "SORENSON SPARK"),
	HI_UNF_VCODEC_TYPE_DIVX3(13, "DIVX3"),
	HI_UNF_VCODEC_TYPE_RAW(14,"RAW"),
	HI_UNF_VCODEC_TYPE_JPEG(15, "JPEG"),
	/**
	 * Acts as the fallback for any unrecognised code.
	 */
	HI_UNF_VCODEC_TYPE_BUTT(16,"UNKNOWN");
	
	/**
	 * Numeric code, matching the case label that getFormat maps to this constant.
	 */
	private int value;
	private String name;
	
	private VideoFormat(int value, String name)
	{
		this.value = value;
		this.name = name;
	}
	
    /**
     * 根据数字获取视频格式
     * @param type    格式编号
     * @return 对应的视频格式,如果超出范围,则返回HI_UNF_VCODEC_TYPE_BUTT
     */
    public static VideoFormat getFormat(int type)
    {
        VideoFormat videoFormat = HI_UNF_VCODEC_TYPE_BUTT;
        // Codes 0 to 15 each pick one constant; anything else, such as -1 or 16 itself, falls to
        // default and yields HI_UNF_VCODEC_TYPE_BUTT, so the result is never null.
        switch(type)
        {
        case 0:
        	videoFormat = HI_UNF_VCODEC_TYPE_MPEG2;
            break;
        case 1:
        	videoFormat = HI_UNF_VCODEC_TYPE_MPEG4;
        	break;
        case 2:
        	videoFormat = HI_UNF_VCODEC_TYPE_AVS;
        	break;
        case 3:
        	videoFormat = HI_UNF_VCODEC_TYPE_H263;
        	break;
        case 4:
        	videoFormat = HI_UNF_VCODEC_TYPE_H264;
        	break;
        case 5:
        	videoFormat = HI_UNF_VCODEC_TYPE_REAL8;
        	break;
        case 6:
        	videoFormat = HI_UNF_VCODEC_TYPE_REAL9;
        	break;
        case 7:
        	videoFormat = HI_UNF_VCODEC_TYPE_VC1;
        	break;
        case 8:
        	videoFormat = HI_UNF_VCODEC_TYPE_VP6;
        	break;
        case 9:
        	videoFormat = HI_UNF_VCODEC_TYPE_VP6F;
        	break;
        case 10:
        	videoFormat = HI_UNF_VCODEC_TYPE_VP6A;
        	break;
        case 11:
        	videoFormat = HI_UNF_VCODEC_TYPE_MJPEG;
        	break;
        case 12:
        	videoFormat = HI_UNF_VCODEC_TYPE_SORENSON;
        	break;
        case 13:
        	videoFormat = HI_UNF_VCODEC_TYPE_DIVX3;
        	break;
        case 14:
        	videoFormat = HI_UNF_VCODEC_TYPE_RAW;
        	break;
        case 15:
        	videoFormat = HI_UNF_VCODEC_TYPE_JPEG;
        	break;           
        default:
        	videoFormat = HI_UNF_VCODEC_TYPE_BUTT;
            break;
        }
        return videoFormat;
    }
	

    /**
     * 获取名字
     * @return name
     */
    public String getName()
    {
        // Human-readable label, for example "VC-1" for code 7.
        return name;
    }
    
    /**
     * 获取值
     * @return value
     */
    public int getValue()
    {
        return value;
    }
}
