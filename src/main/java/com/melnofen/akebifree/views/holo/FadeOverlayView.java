/*
 * A view that draws nothing until fade-out is switched on. Each frame it then raises a white
 * fill's alpha in step with elapsed time until the fill is opaque, and then runs a one-time
 * callback. onTouchEvent returns false, so touches are not consumed here.
 */
package com.melnofen.akebifree.views.holo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.util.AppUtils;

import com.melnofen.akebifree.views.AnimatingView;

public class FadeOverlayView extends AnimatingView
{
  private float fadeAmount = 0;
  private boolean fadingOut = false;
  Paint paint = new Paint();
  private Runnable fadeCallback;

  public FadeOverlayView(Context context)
  {
    super(context);
    initialize();
  }

  public FadeOverlayView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public FadeOverlayView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize()
  {
    paint.setStyle(Paint.Style.FILL);
  }

  private void advanceFade(float deltaTime)
  {
    if (fadingOut) {
      // fadeAmount reaches 1 once the summed deltaTime reaches 5, in the units that
      // getAndResetDeltaTime returns.
      fadeAmount += deltaTime / 5.0f;
    }
    if (fadeAmount >= 1) {
      fadeAmount = 1;
      // The callback is cleared after it runs, so it fires once per registration.
      if (fadeCallback != null) { fadeCallback.run(); fadeCallback = null; }
    }
  }

  private void drawFade(Canvas canvas)
  {
    if (fadeAmount > 0) {
      paint.setColor(AppUtils.withAlpha(0xffffff, fadeAmount));
      canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    advanceFade(getAndResetDeltaTime());
    drawFade(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return false;
  }

  public void setFadeOut(boolean value)
  {
    this.fadingOut = value;
    // Switching fade-out off makes the overlay transparent again right away.
    if (!value) fadeAmount = 0;
  }

  public void setOnFadeoutListener(Runnable callback)
  {
    // If the fade has already finished, the callback runs at once instead of waiting for a frame
    // that would never reach the threshold again.
    if (fadeAmount >= 1) {
      callback.run();
    } else {
      fadeCallback = callback;
    }
  }
}
