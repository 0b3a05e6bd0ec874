/*
 * Defines named audio codec constants, each pairing an integer code with a display name, and turns
 * a raw code back into a constant. getFormat is a switch over the same codes the constants declare
 * and falls back to FORMAT_BUTT, whose display name is "UNKNOWN". MediaInfo reads such a code from
 * a player reply and calls getFormat(code).getName(). The codes run from 0x00 to 0x34 without
 * gaps, then sit sparsely from 0x100 up to 0x1ff.
 */
package com.selnelor.dlna.file.util;

/**
 * Declaration order does not affect lookup, because getFormat matches on the code, not on
 * ordinal(). From FORMAT_PCM onward a constant's ordinal and its value differ: FORMAT_PCM has
 * value 0x100 but ordinal 53.
 */
public enum AudioFormat {
	/*
	 * Audio Format
	 */
	/* MPEG Audio Format */
	FORMAT_MP2(0x00, "MP2"),               
	FORMAT_MP3(0x01, "MP3"),                
	/* Advanced Audio Coding: MPEG-2/-4, for details to check profiles */
	FORMAT_AAC(0x02, "AAC"),                
	FORMAT_AC3(0x03, "AC3"),                
	FORMAT_DTS(0x04, "DTS"),   

	FORMAT_VORBIS(0x05, "VORBIS"), 
	FORMAT_DVAUDIO(0x06, "DVAUDIO"),      
	FORMAT_WMAV1(0x07, "WMAV1"),      
	FORMAT_WMAV2(0x08, "WMAV2"),    
	FORMAT_MACE3(0x09, "MACE3"),    
	FORMAT_MACE6(0x0a, "MACE6"),  
	FORMAT_VMDAUDIO(0x0b, "VMDAUDIO"),
	FORMAT_SONIC(0x0c, "SONIC"),
	FORMAT_SONIC_LS(0x0d, "SONIC_LS"),
	FORMAT_FLAC(0x0e, "FLAC"),
	FORMAT_MP3ADU(0x0f, "MP3ADU"),
	FORMAT_MP3ON4(0x10, "MP3ON4"),
	FORMAT_SHORTEN(0x11, "SHORTEN"),
	FORMAT_ALAC(0x12, "ALAC"),
	FORMAT_WESTWOOD_SND1(0x13, "WESTWOOD_SND1"),
	FORMAT_GSM(0x14, "GSM"),
	FORMAT_QDM2(0x15, "QDM2"),
	FORMAT_COOK(0x16, "COOK"),
	FORMAT_TRUESPEECH(0x17, "TRUESPEECH"),
	FORMAT_TTA(0x18, "TTA"),
	FORMAT_SMACKAUDIO(0x19, "SMACKAUDIO"),
	FORMAT_QCELP(0x1a, "QCELP"),
	FORMAT_WAVPACK(0x1b, "WAVPACK"),
	FORMAT_DSICINAUDIO(0x1c, "DSICINAUDIO"),
	FORMAT_IMC(0x1d, "IMC"),
	FORMAT_MUSEPACK7(0x1e, "MUSEPACK7"),
	FORMAT_MLP(0x1f, "MLP"),
	FORMAT_GSM_MS(0x20, "GSM_MS"),	/* as found in WAV */
	FORMAT_ATRAC3(0x21, "ATRAC3"),
	FORMAT_VOXWARE(0x22, "VOXWARE"),
	FORMAT_APE(0x23, "APE"),
	FORMAT_NELLYMOSER(0x24, "NELLYMOSER"),
	FORMAT_MUSEPACK8(0x25, "MUSEPACK8"),
	FORMAT_SPEEX(0x26, "SPEEX"),
	FORMAT_WMAVOICE(0x27, "WMAVOICE"),
	FORMAT_WMAPRO(0x28, "WMAPRO"),
	FORMAT_WMALOSSLESS(0x29, "WMALOSSLESS"),
	FORMAT_ATRAC3P(0x2a, "ATRAC3P"),
	FORMAT_EAC3(0x2b, "EAC3"),
	FORMAT_SIPR(0x2c, "SIPR"),
	FORMAT_MP1(0x2d, "MP1"),
	FORMAT_TWINVQ(0x2e, "TWINVQ"),
	FORMAT_TRUEHD(0x2f, "TRUEHD"),
	FORMAT_MP4ALS(0x30, "MP4ALS"),
	FORMAT_ATRAC1(0x31, "ATRAC1"),
	FORMAT_BINKAUDIO_RDFT(0x32, "BINKAUDIO_RDFT"),
	FORMAT_BINKAUDIO_DCT(0x33, "BINKAUDIO_DCT"),
	FORMAT_DRA(0x34, "DRA"),

	/* PCM based audio types */
	FORMAT_PCM(0x100, "PCM"),                
	FORMAT_PCM_BLURAY(0x121, "PCM_BLURAY"),          
	FORMAT_ADPCM(0x130, "ADPCM"),               

	FORMAT_AMR_NB(0x160, "AMR_NB"),                
	FORMAT_AMR_WB(0x161, "AMR_WB"),                
	FORMAT_AMR_AWB(0x162, "AMR_AWB"),                
	FORMAT_RA_144(0x170, "RA_144"),
	FORMAT_RA_288(0x171, "RA_288"),
	FORMAT_DPCM(0x180, "DPCM"),

	/*for G711& G729 series*/
	FORMAT_G711(0x190, "G711"),
	FORMAT_G722(0x191, "G722"),                
	FORMAT_G7231(0x192, "G7231"),               
	FORMAT_G726(0x193, "G726"),               
	FORMAT_G728(0x194, "G728"),               
	FORMAT_G729AB(0x195, "G729AB"),               

	/* extract the demux bitstream out */
	FORMAT_MULTI(0x1f0, "MULTI"),

	/* UNKNOWN Audio */
	FORMAT_BUTT(0x1ff, "UNKNOWN");  
	/**
	 * Numeric code that getFormat matches on. MediaInfo also uses FORMAT_BUTT's value, 0x1ff, as
	 * its default before any reply is read.
	 */
	private int value;
	/**
	 * Display string returned by getName. It is a separate private field, so for FORMAT_BUTT
	 * getName() gives "UNKNOWN" while the built-in name() still gives "FORMAT_BUTT".
	 */
	private String name;

	AudioFormat(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant whose value equals index. For example, getFormat(0x121) returns
	 * FORMAT_PCM_BLURAY, while getFormat(0x120) returns FORMAT_BUTT. Any code not listed, such as
	 * 0x35 or a negative number, reaches the default and gives FORMAT_BUTT. A constant added to
	 * the enum without a matching case here is never returned.
	 */
	public static AudioFormat getFormat(int index) {
		// Because the result starts as FORMAT_BUTT, it is never null.
		AudioFormat format = FORMAT_BUTT;
		switch (index) {
		case 0x00:
			format = FORMAT_MP2;
			break;
		case 0x01:
			format = FORMAT_MP3;
			break;
		case 0x02:
			format = FORMAT_AAC;
			break;
		case 0x03:
			format = FORMAT_AC3;
			break;
		case 0x04:
			format = FORMAT_DTS;
			break;
		case 0x05:
			format = FORMAT_VORBIS;
			break;
		case 0x06:
			format = FORMAT_DVAUDIO;
			break;
		case 0x07:
			format = FORMAT_WMAV1;
			break;
		case 0x08:
			format = FORMAT_WMAV2;
			break;
		case 0x09:
			format = FORMAT_MACE3;
			break;
		case 0x0a:
			format = FORMAT_MACE6;
			break;
		case 0x0b:
			format = FORMAT_VMDAUDIO;
			break;
		case 0x0c:
			format = FORMAT_SONIC;
			break;
		case 0x0d:
			format = FORMAT_SONIC_LS;
			break;
		case 0x0e:
			format = FORMAT_FLAC;
			break;
		case 0x0f:
			format = FORMAT_MP3ADU;
			break;
		case 0x10:
			format = FORMAT_MP3ON4;
			break;
		case 0x11:
			format = FORMAT_SHORTEN;
			break;
		case 0x12:
			format = FORMAT_ALAC;
			break;
		case 0x13:
			format = FORMAT_WESTWOOD_SND1;
			break;
		case 0x14:
			format = FORMAT_GSM;
			break;
		case 0x15:
			format = FORMAT_QDM2;
			break;
		case 0x16:
			format = FORMAT_COOK;
			break;
		case 0x17:
			format = FORMAT_TRUESPEECH;
			break;
		case 0x18:
			format = FORMAT_TTA;
			break;
		case 0x19:
			format = FORMAT_SMACKAUDIO;
			break;
		case 0x1a:
			format = FORMAT_QCELP;
			break;
		case 0x1b:
			format = FORMAT_WAVPACK;
			break;
		case 0x1c:
			format = FORMAT_DSICINAUDIO;
			break;
		case 0x1d:
			format = FORMAT_IMC;
			break;
		case 0x1e:
			format = FORMAT_MUSEPACK7;
			break;
		case 0x1f:
			format = FORMAT_MLP;
			break;
		case 0x20:
			format = FORMAT_GSM_MS;
			break;
		case 0x21:
			format = FORMAT_ATRAC3;
			break;
		case 0x22:
			format = FORMAT_VOXWARE;
			break;
		case 0x23:
			format = FORMAT_APE;
			break;
		case 0x24:
			format = FORMAT_NELLYMOSER;
			break;
		case 0x25:
			format = FORMAT_MUSEPACK8;
			break;
		case 0x26:
			format = FORMAT_SPEEX;
			break;
		case 0x27:
			format = FORMAT_WMAVOICE;
			break;
		case 0x28:
			format = FORMAT_WMAPRO;
			break;
		case 0x29:
			format = FORMAT_WMALOSSLESS;
			break;
		case 0x2a:
			format = FORMAT_ATRAC3P;
			break;
		case 0x2b:
			format = FORMAT_EAC3;
			break;
		case 0x2c:
			format = FORMAT_SIPR;
			break;
		case 0x2d:
			format = FORMAT_MP1;
			break;
		case 0x2e:
			format = FORMAT_TWINVQ;
			break;
		case 0x2f:
			format = FORMAT_TRUEHD;
			break;
		case 0x30:
			format = FORMAT_MP4ALS;
			break;
		case 0x31:
			format = FORMAT_ATRAC1;
			break;
		case 0x32:
			format = FORMAT_BINKAUDIO_RDFT;
			break;
		case 0x33:
			format = FORMAT_BINKAUDIO_DCT;
			break;
		case 0x34:
			format = FORMAT_DRA;
			break;

		// After 0x34 the codes jump to 0x100, so any value in between reaches the default.
		case 0x100:
			format = FORMAT_PCM;
			break;
		case 0x121:
			format = FORMAT_PCM_BLURAY;
			break;
		case 0x130:
			format = FORMAT_ADPCM;
			break;

		case 0x160:
			format = FORMAT_AMR_NB;
			break;
		case 0x161:
			format = FORMAT_AMR_WB;
			break;
		case 0x162:
			format = FORMAT_AMR_AWB;
			break;
		case 0x170:
			format = FORMAT_RA_144;
			break;
		case 0x171:
			format = FORMAT_RA_288;
			break;
		case 0x180:
			format = FORMAT_DPCM;
			break;
		case 0x190:
			format = FORMAT_G711;
			break;
		case 0x191:
			format = FORMAT_G722;
			break;
		case 0x192:
			format = FORMAT_G7231;
			break;
		case 0x193:
			format = FORMAT_G726;
			break;
		case 0x194:
			format = FORMAT_G728;
			break;
		case 0x195:
			format = FORMAT_G729AB;
			break;

		case 0x1f0:
			format = FORMAT_MULTI;
			break;
		// 0x1ff is listed explicitly, though the default would give the same constant.
		case 0x1ff:
			format = FORMAT_BUTT;
			break;
		default:
			format = FORMAT_BUTT;
			break;
		}
		return format;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the integer code, which getFormat maps back to this same constant for every constant
	 * declared here.
	 */
	public int getValue() {
		return value;
	}
}
