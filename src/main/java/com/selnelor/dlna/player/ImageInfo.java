package com.selnelor.dlna.player;

/**
 * 解码参数: the parameters of one image decode, handed back with its result to
 * DecodeFinishListener. Nothing in this library fills it yet.
 */
public class ImageInfo {
}
