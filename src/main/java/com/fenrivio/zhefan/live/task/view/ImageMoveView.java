/*
 * Shows an image overlay that can be dragged, resized and closed. setImageUrl loads a bitmap
 * through Glide. It sizes the bitmap from a stored scale or a 100 dp default, then places it
 * relative to a corner of the parent. After that, onTouchEvent moves the view, resizes it through
 * the scale handle, or reports a close through OnClickListener. The position lives in the left,
 * top, right and bottom fields: refreshView clamps them to the parent, and reSetLayoutParams
 * writes them out as margins. setScale and refreshView both reread the parent's size first, so
 * parentWidth and parentHeight are only current after one of them has run.
 */
package com.fenrivio.zhefan.live.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrivio.ptp.util.DimenUtil;
import com.fenrivio.zhefan.R;
import com.fenrivio.zhefan.api.request.ImageMarksBean;

import java.io.File;

/**
 * 通过宽高的变换计算缩放
 */
public class ImageMoveView extends ConstraintLayout {
    /**
     * Source bitmap as delivered by Glide; setScale rescales from it each time, so repeated
     * resizes never compound resampling loss.
     */
    private Bitmap watermark;

    /**
     * Parent size cached by setScale and refreshView. Both stay 0 until one of those runs while
     * the view has a parent.
     */
    private volatile int parentWidth;
    private volatile int parentHeight;
    /**
     * Intended edges of this view in parent coordinates. left and top become margins; right and
     * bottom are used only by the clamps in refreshView.
     */
    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    /**
     * Raw screen position of the previous touch event, the base from which each move delta is
     * measured.
     */
    private int lastX;
    private int lastY;
    /**
     * Which part the current gesture began on, set by the hit tests on ACTION_DOWN and cleared on
     * ACTION_UP.
     */
    private boolean isScale = false;
    private boolean isClose = false;
    private boolean isContent = false;
    /**
     * Set only by setPreview and never reset in the shown code, so preview mode is one-way.
     */
    private boolean isPreview = false;

    /**
     * Raw movement since the previous touch event, recomputed on every ACTION_MOVE.
     */
    private volatile int dx;
    private volatile int dy;

    /**
     * Factor from bitmap pixels to on-screen content pixels. It stays 0 until a bitmap loads, and
     * setScale only adds to it.
     */
    private float scale;

    private ImageView ivClose;
    private ImageView ivContent;
    private ImageView ivScale;

    /**
     * Pixel size of the unscaled bitmap, 0 until Glide delivers one; setScale refuses to act while
     * either is 0.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * 100 dp converted to pixels once, the length given to the longer side when no scale is
     * stored.
     */
    private final float dp_100;

    public float getScale() {
        return scale;
    }

    public ImageMoveView(Context context) {
        this(context, null);
    }

    public ImageMoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_image_move, this);
        ivClose = findViewById(R.id.iv_close);
        ivContent = findViewById(R.id.iv_content);
        ivScale = findViewById(R.id.iv_scale);
        dp_100 = DimenUtil.dpToPx(getContext(), 100.0F);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Maps a corner code to this view's corner in parent coordinates. 1 gives top-left, 2
     * top-right, 3 bottom-left, and any other value, including 0, bottom-right. The point comes
     * from the last layout pass, so it does not reflect margins set since then.
     */
    public Point getTypePoint(int type) {
        Point point = getBrPoint();
        switch (type) {
            case 1:
                point = getTlPoint();
                break;
            case 2:
                point = getTrPoint();
                break;
            case 3:
                point = getBlPoint();
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * Corner and mid-edge points come from the last laid-out bounds. Midpoints use integer
     * division, so a view 101 px wide at left 10 gives x = 60.
     */
    public Point getTlPoint() {
        return new Point(getLeft(), getTop());
    }

    public Point getTcPoint() {
        return new Point(getLeft() + getWidth() / 2, getTop());
    }

    public Point getTrPoint() {
        return new Point(getRight(), getTop());
    }

    public Point getBlPoint() {
        return new Point(getLeft(), getBottom());
    }

    public Point getBcPoint() {
        return new Point(getLeft() + getWidth() / 2, getBottom());
    }

    public Point getBrPoint() {
        Point point = new Point(getRight(), getBottom());
        return point;
    }

    public Point getClPoint() {
        return new Point(getLeft(), getTop() + getHeight() / 2);
    }

    public Point getCrPoint() {
        return new Point(getRight(), getTop() + getHeight() / 2);
    }

    public Point getCcPoint() {
        return new Point(getLeft() + getWidth() / 2, getTop() + getHeight() / 2);
    }


    /**
     * With no listener set, a close gesture is silently dropped.
     */
    private void onClose() {
        if (onClickListener != null) {
            onClickListener.onClose(this);
        }
    }

    /**
     * scale0 is a drag distance in pixels, not a factor. It is divided by the larger image side,
     * so a 100 px drag on a 400x200 bitmap adds 100/400 = 0.25 to scale. A drag that would go
     * below 0.05 or make the content wider or taller than the parent is ignored and leaves scale
     * unchanged.
     */
    public void setScale(float scale0) {
        // The parent is reread on every call, so a parent resized since the last call bounds the
        // new size correctly.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            parentWidth = viewGroup.getWidth();
            parentHeight = viewGroup.getHeight();
        }

        // Dividing by imageWidth and imageHeight needs a loaded bitmap; before setImageUrl
        // delivers one both are 0 and watermark is still null, so a drag does nothing.
        if (watermark == null || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // For a negative drag the minimum picks the smaller side instead, so shrinking is faster
        // than growing. On a 400x200 bitmap, a -100 px drag subtracts 100/200 = 0.5.
        float s0 = Math.min(scale0 / imageWidth, scale0 / imageHeight);

        float sc = scale + s0;

        // Sizes are truncated to whole pixels and checked before scale is committed, so a rejected
        // step changes neither the field nor the view.
        int height = (int) (imageHeight * sc);
        int width = (int) (imageWidth * sc);

        if (sc < 0.05) {
            return;
        }

        // Checked against the parent size read above, so the content can never grow past the
        // container even when this view is already pinned at the far edge.
        if (height > parentHeight) {
            return;
        }

        if (width > parentWidth) {
            return;
        }

        // From here on the step is accepted, and the view is resized even if it also has to move.
        scale = sc;

        int l = 0;
        int t = 0;

        // If the grown box would run past the parent's bottom or right edge, move it back by the
        // overflow, so it grows towards the top-left instead of being clipped.
        if (top + height > parentHeight) {
            t = top + height - parentHeight;
        }

        if (left + width > parentWidth) {
            l = left + width - parentWidth;
        }

        // refreshView runs only when the box had to move back. A growth that still fits keeps its
        // margins, so the top-left corner stays put while the box grows down and right.
        if (l > 0 || t > 0) {
            if (l > 0) {
                left = left - l;
            }
            if (t > 0) {
                top = top - t;
            }
            refreshView();
        }



        // A uniform factor on both axes keeps the bitmap's aspect ratio.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Builds a new scaled copy from the original bitmap on every move event while scaling.
        Bitmap aimBmp = Bitmap.createBitmap(watermark, 0, 0, imageWidth, imageHeight, matrix, true);


        ViewGroup.LayoutParams layoutParams = ivContent.getLayoutParams();
        // The image view is sized from scale directly, so it matches the scaled bitmap to within
        // integer truncation.
        layoutParams.width = (int) (imageWidth * scale);
        layoutParams.height = (int) (imageHeight * scale);
        ivContent.setLayoutParams(layoutParams);
        // The scaled bitmap is set as the background, so it fills the view at whatever size the
        // layout params give.
        ivContent.setBackgroundDrawable(new BitmapDrawable(aimBmp));
    }

    /**
     * In preview mode the handles are hidden and onTouchEvent consumes every event without acting
     * on it, so the view can no longer be moved, scaled or closed.
     */
    public void setPreview() {
        // GONE rather than INVISIBLE, so the handles also stop taking space in the layout.
        ivClose.setVisibility(GONE);
        ivScale.setVisibility(GONE);
        isPreview = true;
    }

    /**
     * 归位
     */
    public void setViewDistance(int left, int top) {
        // Only a positive value replaces the stored edge; zero or a negative argument leaves that
        // coordinate as it was.
        if (left > 0 || top > 0) {
            if (left > 0) {
                this.left = left;
            }
            if (top > 0) {
                this.top = top;
            }
            // right and bottom keep their earlier values here, so the right and bottom clamps in
            // refreshView test the previous position.
            refreshView();
        }
    }

    /**
     * Clamps the stored left and top so the whole view stays inside the parent, then applies them
     * as margins. The left edge is fixed first and the right edge second, so a view wider than its
     * parent ends up aligned with the right edge at a negative left.
     */
    public void refreshView() {

        // The parent size is reread first, so the clamps below use the parent's current size.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            parentWidth = viewGroup.getWidth();
            parentHeight = viewGroup.getHeight();
        }

        // right and bottom are only recomputed when a clamp happens here; callers that move the
        // view are expected to set them together with left and top.
        if (left < 0) {
            left = 0;
            right = left + getWidth();
        }

        // Example: with a parent 1000 px wide, a view 300 px wide and right at 1100, right becomes
        // 1000 and left becomes 700.
        if (right > parentWidth) {
            right = parentWidth;
            left = right - getWidth();
        }

        if (top < 0) {
            top = 0;
            bottom = top + getHeight();
        }

        if (bottom > parentHeight) {
            bottom = parentHeight;
            top = bottom - getHeight();
        }

        // Margins are written even when nothing was clamped, so this also applies a plain move.
        reSetLayoutParams();
    }

    /**
     * The bitmap loads asynchronously, so size, scale and position are only set once Glide
     * delivers it. A URL takes priority over a local path, and a local path that does not exist
     * loads nothing. w and h are the reference size that the stored scale, dx and dy are fractions
     * of; bgScale is the factor the reference is shown at on screen.
     */
    public void setImageUrl(ImageMarksBean imageMarksBean, int location_type, Point layoutPoint, int w, int h, float bgScale) {
        // A null bean leaves the view blank, with no bitmap and zero size, so setScale stays
        // inert.
        if (imageMarksBean == null) {
            return;
        }

        // skipMemoryCache makes Glide load the bitmap again rather than reuse one it holds in
        // memory. No failure callback is overridden, so a failed load leaves the view as it was.
        if (!TextUtils.isEmpty(imageMarksBean.getUrl())){
            ((RequestBuilder<Bitmap>) Glide.with(getContext())
                    .asBitmap()
                    .load(imageMarksBean.getUrl())
                    .skipMemoryCache(true))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            watermark = resource;

                            imageWidth = watermark.getWidth();
                            imageHeight = watermark.getHeight();

                            if (imageMarksBean.getScale() > 0) {
                                // A stored scale is a fraction of w: with w = 1000, bgScale 1, a
                                // stored scale of 0.2 and a 400 px wide bitmap, scale = 1000 * 0.2
                                // / 400 = 0.5, so the content is 200 px wide.
                                scale = w * bgScale * imageMarksBean.getScale() / imageWidth;
                            } else {
                                // With no stored scale, the longer side is fitted to 100 dp,
                                // keeping the aspect ratio.
                                scale = Math.min(dp_100 / imageHeight, dp_100 / imageWidth);
                            }

                            // The same rescale setScale performs, here from the freshly loaded
                            // bitmap.
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap aimBmp = Bitmap.createBitmap(watermark, 0, 0, imageWidth, imageHeight, matrix, true);

                            // Example of the default path: a 400x200 bitmap with dp_100 of 300 px
                            // gives scale min(300/200, 300/400) = 0.75, so the content is 300x150.
                            int width = (int) (imageWidth * scale);
                            int height = (int) (imageHeight * scale);

                            ViewGroup.LayoutParams layoutParams = ivContent.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            ivContent.setLayoutParams(layoutParams);
                            ivContent.setBackgroundDrawable(new BitmapDrawable(aimBmp));


                            // The returned point is discarded; placement comes only from
                            // layoutPoint and the switch below.
                            getTypePoint(location_type);

                            // dx and dy are stored as fractions of the reference width and height.
                            // With w 1000, h 800, bgScale 0.5, dx 0.1 and dy 0.05, this gives dX =
                            // 50 and dY = 20 pixels, truncated.
                            int dX = (int) (imageMarksBean.getDx() * w * bgScale);
                            int dY = (int) (imageMarksBean.getDy() * h * bgScale);


                            // location_type is one of MoveViewLayout's corner codes: 1 NW, 2 NE,
                            // 3 SW, anything else SE. layoutPoint is that corner of the parent, and
                            // the matching corner of the content sits dX, dY inside it.
                            switch (location_type) {
                                case 1:
                                    left = layoutPoint.x + dX;
                                    top = layoutPoint.y + dY;
                                    break;
                                case 2:
                                    // Example: with layoutPoint.x 1000, dX 50 and width 200, left
                                    // is 750, so left plus width is 950, which is 50 px short of
                                    // x.
                                    left = layoutPoint.x - dX - width;
                                    top = layoutPoint.y + dY;
                                    break;
                                case 3:
                                    left = layoutPoint.x + dX;
                                    // For the bottom corners, height is subtracted so that the
                                    // content's bottom edge, not its top edge, sits dY above the
                                    // corner.
                                    top = layoutPoint.y - dY - height;
                                    break;
                                default:
                                    left = layoutPoint.x - dX - width;
                                    top = layoutPoint.y - dY - height;
                                    break;
                            }

                            // Clamps the anchored position into the parent, so an anchor near an
                            // edge still keeps the whole image visible.
                            refreshView();
                        }


                    });
        }else if (!TextUtils.isEmpty(imageMarksBean.getLocalPath())) {
            // The same steps as the URL branch; only the source of the bitmap differs.
            final File file = new File(imageMarksBean.getLocalPath());
            if (file.exists()) {
                ((RequestBuilder<Bitmap>) Glide.with(getContext())
                        .asBitmap()
                        .load(file)
                        .skipMemoryCache(true))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                watermark = resource;

                                imageWidth = watermark.getWidth();
                                imageHeight = watermark.getHeight();

                                if (imageMarksBean.getScale() > 0) {
                                    // The stored scale is a fraction of w here as well, so both
                                    // branches size the image the same way.
                                    scale = w * bgScale * imageMarksBean.getScale() / imageWidth;
                                } else {
                                    scale = Math.min(dp_100 / imageHeight, dp_100 / imageWidth);
                                }

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                Bitmap aimBmp = Bitmap.createBitmap(watermark, 0, 0, imageWidth, imageHeight, matrix, true);

                                int width = (int) (imageWidth * scale);
                                int height = (int) (imageHeight * scale);

                                ViewGroup.LayoutParams layoutParams = ivContent.getLayoutParams();
                                layoutParams.width = width;
                                layoutParams.height = height;
                                ivContent.setLayoutParams(layoutParams);
                                ivContent.setBackgroundDrawable(new BitmapDrawable(aimBmp));


                                getTypePoint(location_type);

                                int dX = (int) (imageMarksBean.getDx() * w * bgScale);
                                int dY = (int) (imageMarksBean.getDy() * h * bgScale);


                                // The same corner codes and anchoring as the URL branch.
                                switch (location_type) {
                                    case 1:
                                        left = layoutPoint.x + dX;
                                        top = layoutPoint.y + dY;
                                        break;
                                    case 2:
                                        left = layoutPoint.x - dX - width;
                                        top = layoutPoint.y + dY;
                                        break;
                                    case 3:
                                        left = layoutPoint.x + dX;
                                        top = layoutPoint.y - dY - height;
                                        break;
                                    default:
                                        left = layoutPoint.x - dX - width;
                                        top = layoutPoint.y - dY - height;
                                        break;
                                }

                                // Clamps the anchored position into the parent, as the URL branch
                                // does.
                                refreshView();
                            }
                        });
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPreview) {
            return true;
        }
        // Coordinates are raw screen positions, so moving this view during a drag does not shift
        // the reference point the next delta is measured from.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Hit tests run in priority order: the scale handle first, then close, then the
                // content. Only the first match is set for this gesture.
                isScale = isClickScale(lastX, lastY);
                if (!isScale) {
                    isClose = isClickClose(lastX, lastY);
                }
                if (!isScale && !isClose) {
                    isContent = isClickContent(lastX, lastY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a previous raw point of (500, 400) and a new one of (520, 390) give dx
                // 20 and dy -10.
                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;

                if (isScale) {
                    // The smaller of the two deltas is negated, so dragging the handle up or left
                    // enlarges the content and dragging down or right shrinks it. This depends on
                    // where the handle sits in the layout.
                    int d = Math.min(dx, dy);
                    // With dx 20 and dy -10, d is -10 before negation, so setScale receives +10
                    // and the content grows.
                    d = -d;
                    setScale(d);
                } else if (isContent) {
                    // All four edges are shifted from the current layout so that refreshView can
                    // clamp whichever side crosses the parent.
                    left = getLeft() + dx;
                    top = getTop() + dy;
                    right = getRight() + dx;
                    bottom = getBottom() + dy;
                    refreshView();
                }
                // The reference point advances on every move, so each step applies only the
                // increment since the last event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            // Every flag is cleared on release, so the next gesture starts with fresh hit tests.
            case MotionEvent.ACTION_UP:
                // Close fires on release, not on press, and only when the press began on the close
                // handle; the finger's position at release is not checked.
                if (isClose) {
                    onClose();
                }
                isClose = false;
                isScale = false;
                isContent = false;
                break;
            default:
                break;
        }
        // Returning true, including on ACTION_DOWN, claims the gesture, so this view receives the
        // MOVE and UP events that follow.
        return true;
    }

    /**
     * The view is positioned through margins on fresh WRAP_CONTENT params, so any other params set
     * earlier are replaced. Parent params other than the two types handled here leave the view
     * unmoved.
     */
    private void reSetLayoutParams() {
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            // setLayoutParams requests a new layout, so getLeft and getTop report the new position
            // only after that pass.
            setLayoutParams(layoutParams);
        } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Hit-tests a raw touch point against the scale handle's rectangle, built from its window
     * position and measured size. It returns false when the handle is missing.
     */
    private boolean isClickScale(int x, int y) {
        if (ivScale == null) {
            return false;
        }
        //获取空间在屏幕上的位置
        int[] location = new int[2];
        // The window position is compared with raw screen coordinates, so a hit only lines up when
        // the window starts at the screen origin.
        ivScale.getLocationInWindow(location);

        RectF rectF = new RectF(location[0], location[1], location[0] + ivScale.getMeasuredWidth(), location[1] + ivScale.getMeasuredHeight());
        return rectF.contains(x, y);
    }

    /**
     * The same rectangle test, against the close handle.
     */
    private boolean isClickClose(int x, int y) {
        if (ivClose == null) {
            return false;
        }
        //获取空间在屏幕上的位置
        int[] location = new int[2];
        ivClose.getLocationInWindow(location);

        RectF rectF = new RectF(location[0], location[1], location[0] + ivClose.getMeasuredWidth(), location[1] + ivClose.getMeasuredHeight());
        return rectF.contains(x, y);
    }

    /**
     * The same test against the content image. Its measured size follows the layout params set by
     * setScale or setImageUrl only after the next measure pass.
     */
    private boolean isClickContent(int x, int y) {
        if (ivContent == null) {
            return false;
        }

        //获取空间在屏幕上的位置
        int[] location = new int[2];
        ivContent.getLocationInWindow(location);

        RectF rectF = new RectF(location[0], location[1], location[0] + ivContent.getMeasuredWidth(), location[1] + ivContent.getMeasuredHeight());
        return rectF.contains(x, y);
    }


    /**
     * Holds a single listener. A later setMoveOnClickListener call replaces it, and null turns
     * close reports off.
     */
    private OnClickListener onClickListener;

    public void setMoveOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Inside this class the name OnClickListener refers to this nested interface, not to
     * View.OnClickListener; it carries only close reports.
     */
    public interface OnClickListener {
        /**
         * 关闭当前view
         */
        void onClose(ImageMoveView moveView);
    }

}
