/*
 * Draws the camera scanning overlay: a mask outside the framing rectangle, an optional border,
 * four corner brackets, a fixed hint below the frame, and then either a sweeping laser line or a
 * translucent result bitmap. setCameraManager supplies the rectangles, and setZxingConfig resolves
 * the colors and builds the paints. setZxingConfig has to run before any draw gets past onDraw's
 * null checks, because the paints only exist after it. The first full draw starts an endless
 * animator that moves scanLineY down the frame and invalidates the view, so each tick leads back
 * into onDraw.
 */
package com.pribenex.lib_zxing.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import qrscan.lib.base.R;
import qrscan.lib.base.camera.CameraManager;
import qrscan.lib.base.config.ScanConfig;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

  /**
   * 画笔
   */
  private Paint maskPaint;
  private Paint cornerPaint;
  private Paint textPaint;
  private Paint laserPaint;
  //取景框边界画笔
  private Paint borderPaint;
  private CameraManager cameraManager;

  /**
   * Fetched again from the camera manager on every draw; its top and bottom also set the laser's
   * range when the animator is built.
   */
  private Rect framingRect;

  /**
   * 角标颜色
   */
  private int cornerColor;

  /**
   * 中间滑动线的颜色
   */
  private int laserColor;

  /**
   * 取景框边界颜色，配置的颜色为 -1 时不绘制边界
   */
  private int frameColor = -1;

  /**
   * 未取景框未扫描到二维码时取景框框外的背景色
   */
  private int maskColor;

  /**
   * 扫描成功是框外颜色
   */
  private int resultColor;

  /**
   * 可能的结果点
   */
  private List<ResultPoint> possibleResultPoints;

  private Bitmap resultBitmap;

  /**
   * Current y of the laser line in view pixels; the animator listener writes it and drawLaser
   * reads it.
   */
  private int scanLineY;

  public ViewfinderView(Context context) {
    this(context, null);
  }

  public ViewfinderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewfinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    maskColor = ContextCompat.getColor(getContext(), R.color.qrcode_color);
    resultColor = ContextCompat.getColor(getContext(), R.color.result_view);
    possibleResultPoints = new ArrayList<>(10);
  }

  /**
   * Converts a size in dp to pixels.
   */
  private int dpToPx(int dpSize) {
    // applyDimension returns a float that the cast truncates, e.g. 12 dp at density 2.75 gives 33
    // px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources().getDisplayMetrics());
  }

  /**
   * 绘制取景框边界和四个角框
   */
  private void drawCornerFrame(Canvas canvas, Rect frame) {
    // borderPaint is only created when the config names a frame color.
    if (borderPaint != null) {
      canvas.drawRect(frame, borderPaint);
    }
    // Arms are 7% of the frame width and 20% of that thick, capped at 15 px: a 600 px frame gives
    // 42 by 8, and a 1500 px frame gives 105 by a capped 15.
    int cornerLength = (int) (0.07 * frame.width());
    int tempCornerWidth = (int) (0.2 * cornerLength);
    final int cornerWidth = tempCornerWidth > 15 ? 15 : tempCornerWidth;
    // top-left
    canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, cornerPaint);
    canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, cornerPaint);
    // top-right
    canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, cornerPaint);
    canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, cornerPaint);
    // bottom-left
    canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, cornerPaint);
    canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, cornerPaint);
    // bottom-right
    canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, cornerPaint);
    canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, cornerPaint);
  }


  /**
   * 取景框未扫描到二维码时取景框框外背景色
   * 扫描成功时显示框外颜色
   */
  private void drawExteriorMask(Canvas canvas, Rect frame, int width, int height) {
    // The four strips tile everything outside the frame. The side strips are only as tall as the
    // frame, and the +1 offsets leave a one-pixel band just past frame.right and frame.bottom
    // unmasked.
    maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);
    // Top
    canvas.drawRect(0, 0, width, frame.top, maskPaint);
    // Left
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
    // Right
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
    // Bottom
    canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);

  }

  /**
   * 在画布上绘制模拟的激光线
   */
  private void drawLaser(Canvas canvas, Rect frame) {
    canvas.drawLine(frame.left, scanLineY, frame.right, scanLineY, laserPaint);
  }

  private ValueAnimator scanAnimator;

  private void startScanAnimation() {
    // The null check turns the call from every onDraw into a no-op after the first. The range is
    // fixed from framingRect at that moment, so a new frame only applies once stopScanAnimation
    // has cleared the animator.
    if (scanAnimator == null) {
      scanAnimator = ValueAnimator.ofInt(framingRect.top, framingRect.bottom);
      // Each sweep lasts 3000 ms and slows toward the bottom under the decelerate interpolator,
      // then restarts from the top, forever.
      scanAnimator.setDuration(3000);
      scanAnimator.setInterpolator(new DecelerateInterpolator());
      scanAnimator.setRepeatMode(ValueAnimator.RESTART);
      scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // Each tick stores the new y and invalidates, which schedules the onDraw that paints the
          // line there.
          scanLineY = (Integer) animation.getAnimatedValue();
          invalidate();
        }
      });
      scanAnimator.start();
    }
  }

  private ScanConfig zxingConfig;

  /**
   * Called from setZxingConfig after the color fields are resolved, since each paint copies its
   * color when it is created.
   */
  private void initPaints() {
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    cornerPaint.setColor(cornerColor);
    cornerPaint.setStyle(Paint.Style.FILL);
    cornerPaint.setStrokeWidth(dpToPx(1));

    // The config's resource id decides, since a resolved opaque white is -1 as well.
    borderPaint = null;
    if (zxingConfig.getFrameColor() != -1) {
      borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      borderPaint.setColor(frameColor);
      borderPaint.setStrokeWidth(dpToPx(1));
      borderPaint.setStyle(Paint.Style.STROKE);
    }

    textPaint = new Paint();
    textPaint.setTextSize(dpToPx(12));
    textPaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultColor));
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);

    laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    laserPaint.setStrokeWidth(dpToPx(2));
    laserPaint.setStyle(Paint.Style.FILL);
    laserPaint.setDither(true);
    laserPaint.setColor(laserColor);
  }

  /**
   * 停止扫描动画效果
   */
  public void stopScanAnimation() {
    if (scanAnimator != null) {
      scanAnimator.cancel();
      scanAnimator = null;
    }
  }

  /**
   * Locking the list keeps concurrent calls from interleaving their add and trim.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    List<ResultPoint> points = possibleResultPoints;
    synchronized (points) {
      points.add(point);

      int size = points.size();
      // When a 21st point arrives, the oldest size - 10 = 11 are removed and the 10 newest remain,
      // so after the first overflow the list holds 10 to 20 points.
      if (size > 20) {
        // trim it
        points.subList(0, size - 10).clear();
      }
    }
  }

  /**
   * 清除结果图片并刷新界面显示
   */
  public void clearResultBitmap() {
    // The field is cleared before the bitmap is recycled, so a later draw never reaches a recycled
    // bitmap; invalidate brings back the laser and maskColor.
    Bitmap tempBitmap = resultBitmap;
    resultBitmap = null;
    if (tempBitmap != null) {
      tempBitmap.recycle();
    }
    invalidate();
  }


  @SuppressLint("DrawAllocation")
  @Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return; // not ready yet, early draw before done configuring
    }
    // Either rectangle being null skips the whole frame, including starting the animation.
    framingRect = cameraManager.getFramingRect();
    Rect previewFrame = cameraManager.getFramingRectInPreview();
    if (framingRect == null || previewFrame == null) {
      return;
    }

    startScanAnimation();

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    drawExteriorMask(canvas, framingRect, width, height);

    drawCornerFrame(canvas, framingRect);

    // The hint sits in a band 32 dp tall, as wide as the frame, directly below it.
    Rect textRect = new Rect(framingRect.left,
        framingRect.bottom,
        framingRect.right,
        framingRect.bottom + dpToPx(32));

    Paint.FontMetrics fm = textPaint.getFontMetrics();
    // The baseline puts the middle of the font's top-to-bottom box on the band's center; fm.top is
    // negative, so with centerY 100, top -30 and bottom 8 the baseline is 100 + 15 - 4 = 111.
    int textY = (int) (textRect.centerY() - fm.top / 2 - fm.bottom / 2);

    canvas.drawText("将二维码放入框内，即可扫描",
        textRect.centerX(),
        textY,
        textPaint);


    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      maskPaint.setAlpha(160);
      canvas.drawBitmap(resultBitmap, null, framingRect, maskPaint);
    } else {
      drawLaser(canvas, framingRect);
    }
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  /**
   * Resolves the config's color resource ids and rebuilds every paint. A frame color of -1 makes
   * no border paint.
   */
  public void setZxingConfig(ScanConfig config) {
    this.zxingConfig = config;
    cornerColor = ContextCompat.getColor(getContext(), config.getCornerColor());
    // With an id of -1, frameColor keeps its previous value, which goes unused because initPaints
    // then builds no border paint.
    if (config.getFrameColor() != -1) {
      frameColor = ContextCompat.getColor(getContext(), config.getFrameColor());
    }
    laserColor = ContextCompat.getColor(getContext(), config.getLaserColor());
    initPaints();
  }
}
