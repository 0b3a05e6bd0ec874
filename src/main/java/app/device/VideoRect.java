/*
 * Computes where a video of a given aspect ratio sits inside a layout box, and stores the result
 * as a size plus distances from each screen edge. computeLayout picks the size from the play mode
 * and centers it in the box. It then derives the right and bottom margins from a ScreenSize.
 */
package app.device;

public final class VideoRect {
    private int width;
    private int height;
    private int top;
    private int left;
    private int right;
    private int bottom;

    public VideoRect(final int width, final int height, final int top, final int left, final int right, final int bottom) {
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public static VideoRect computeLayout(float aspectRatio, final int hTop, final int hLeft,
                                          final int hWidth, final int hHeight,
                                          final String playMode, final ScreenSize screenSize) {
        int width, height;
        int layoutWidth = hWidth;
        int layoutHeight = hHeight;


        //Assume default values when not specified
        if (aspectRatio == 0) {
            aspectRatio = 1.7777f;
        }

        float hAspect = layoutWidth / (float) layoutHeight;
        // "fit" stretches the video to the box, "zoom" fills the box and crops, and any other mode
        // fits the video inside it. Take a 1000x500 box (aspect 2.0) and a video aspect of 1.5:
        // the default branch gives 750x500 and zoom gives 1000x666.
        if (playMode.equals("fit")) {
            width = layoutWidth;
            height = layoutHeight;
        } else if ((playMode.equals("zoom") && hAspect > aspectRatio)
                || (!playMode.equals("zoom") && hAspect < aspectRatio)) {
            width = layoutWidth;
            height = (int) (width / aspectRatio);
        } else {
            height = layoutHeight;
            width = (int) (height * aspectRatio);
        }

        // Centering can go negative when zoom overflows the box. In the 1000x666 example, (500 -
        // 666) / 2 gives -83 before hTop is added, because int division truncates toward zero.
        int left = (layoutWidth - width) / 2;
        left += hLeft;
        int top = (layoutHeight - height) / 2;
        top += hTop;

        final int screenWidth = screenSize.width;
        final int screenHeight = screenSize.height;
        int right = screenWidth - left - width;
        int bottom = screenHeight - top - height;


        return new VideoRect(width, height, top, left, right, bottom);
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }
}
