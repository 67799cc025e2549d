/*
 * Records a handwriting session as an ordered list of timed actions and converts it into a
 * Handwriting message. The actions are strokes of points, resizes, and clear, undo and redo
 * markers. Each timestamp is milliseconds after startTime, which is fixed by the first timed
 * event. Consecutive resizes collapse into one, an empty trailing stroke is reused and repeated
 * clears are dropped, so toProto sees a compacted list. Points are kept as absolute ints and
 * become deltas only on export.
 */
package app.main.core.store.handwriting;

import android.os.SystemClock;

import app.strokes.Handwriting;
import app.strokes.Handwriting.HandwritingType;
import app.strokes.Stroke;
import app.strokes.StrokeOptions;
import app.strokes.StrokeRecord;
import widget.util.data.IntArrayList;

import java.util.ArrayList;
import java.util.TimeZone;

public class StrokeRecorder {
  private int penWidth;
  /**
   * Ordered history; the constructor seeds it with a resize action at time 0 for the initial
   * canvas size.
   */
  private ArrayList<Action> actions;
  private boolean started;
  private long startTime;
  /**
   * Set by any point or stroke start and reset by markClear, so a clear is recorded only after
   * something was drawn since the last one.
   */
  private boolean dirty;
  private HandwritingType inputType;

  public StrokeRecorder(int width, int height) {
    penWidth = 0;
    actions = new ArrayList();
    started = false;
    startTime = 0;
    dirty = false;
    inputType = HandwritingType.UNKNOWN;
    actions.add(new ResizeAction(0, width, height));
  }

  /**
   * Starts the clock on first use and returns 0 for that call; later calls measure from startTime
   * with SystemClock.uptimeMillis.
   */
  private int elapsedSinceStart() {
    if (!started) {
      startTime = SystemClock.uptimeMillis();
      started = true;
      return 0;
    }
    return (int)(SystemClock.uptimeMillis() - startTime);
  }

  public void markClear() {
    if (!dirty) {
      return;
    }
    dirty = false;
    // Nothing to clear when there are no actions
    if (actions.size() == 0) {
      return;
    }
    // Don't add a duplicate clear action
    Action lastAction = actions.get(actions.size() - 1);
    if (lastAction instanceof TypedAction) {
      TypedAction ctAction = (TypedAction)lastAction;
      if (ctAction.type == StrokeRecord.Action.CLEAR) {
        return;
      }
    }
    actions.add(new TypedAction(elapsedSinceStart(), StrokeRecord.Action.CLEAR));
  }

  public void setPenWidth(int width) {
    penWidth = width;
  }

  public void addResize(int x, int y) {
    int elapsed = 0;
    // collapse consecutive resizes into a single one.
    if (actions.size() != 0) {
      Action lastAction = actions.get(actions.size() - 1);
      if (lastAction instanceof ResizeAction) {
        // Keeps the earlier resize's time but takes the new size: a resize at 100 ms to 300x200,
        // then one to 320x240, leaves a single action at 100 ms with 320x240.
        elapsed = lastAction.timestamp();
        actions.remove(actions.size() - 1);
      } else {
        elapsed = elapsedSinceStart();
      }
    } else {
      elapsed = elapsedSinceStart();
    }
    actions.add(new ResizeAction(elapsed, x, y));
  }

  /**
   * time is subtracted from startTime, which elapsedSinceStart may have set from
   * SystemClock.uptimeMillis, so callers pass times on that clock; coordinates are truncated to
   * int.
   */
  public void addPoint(long time, float x, float y) {
    dirty = true;
    // lazy creation
    if (actions.size() == 0) {
      beginStroke();
    }
    // if last action was something other than stroke, start a new stroke
    Action lastAction = actions.get(actions.size() - 1);
    if (!(lastAction instanceof StrokeAction)) {
      beginStroke();
      lastAction = actions.get(actions.size() - 1);
    }
    // initialize time if not yet
    if (!started) {
      startTime = time;
      started = true;
    }
    ((StrokeAction)lastAction).addPoint((int)(time - startTime), (int)x, (int)y);
  }

  public void setInputType(HandwritingType type) {
    inputType = type;
  }

  public void beginStroke() {
    dirty = true;
    // lazy creation
    if (actions.size() == 0) {
      actions.add(new StrokeAction());
      return;
    }
    // start a new stroke unless the last one is still empty
    Action lastAction = actions.get(actions.size() - 1);
    // An empty trailing stroke is reused, so repeated begins without points leave only one empty
    // stroke.
    if (!(lastAction instanceof StrokeAction) || ((StrokeAction)lastAction).times.size() != 0) {
      actions.add(new StrokeAction());
    }
  }

  public void addRedo() {
    actions.add(new TypedAction(elapsedSinceStart(), StrokeRecord.Action.REDO));
  }

  public void addUndo() {
    actions.add(new TypedAction(elapsedSinceStart(), StrokeRecord.Action.UNDO));
  }

  /**
   * Removes the last action only when it is a stroke, whether or not it holds points; any other
   * trailing action stays.
   */
  public void dropOpenStroke() {
    if (actions.size() == 0) {
      return;
    }
    Action lastAction = actions.get(actions.size() - 1);
    if (lastAction instanceof StrokeAction) {
      actions.remove(actions.size() - 1);
    }
  }

  /**
   * One builder per kind is cleared and refilled for each action, so no field from an earlier
   * action carries over.
   */
  public Handwriting toProto() {
    Handwriting.Builder strokeRecord = Handwriting.createBuilder();
    StrokeRecord.Builder actionRecord = StrokeRecord.createBuilder();
    Stroke.Builder points = Stroke.createBuilder();
    StrokeOptions.Builder resize = StrokeOptions.createBuilder();

    int actionsSize = actions.size();
    strokeRecord.setPenWidth(penWidth);
    for (int i = 0; i < actionsSize; ++i) {
      Action action = actions.get(i);
      // reuse action record
      actionRecord.clear();
      // setSize carries the action's timestamp; for a non-empty stroke it is set again from the
      // first point's time, which is the same value.
      actionRecord.setSize(action.timestamp());
      actionRecord.setAction(action.type());

      if (action instanceof StrokeAction) {
        StrokeAction stroke = (StrokeAction)action;
        int stackSize = stroke.times.size();
        if (stackSize != 0) {
          // reuse stroke points
          int lastX = stroke.xs.get(0);
          int lastY = stroke.ys.get(0);
          int lastTime = stroke.times.get(0);
          actionRecord.setSize(lastTime);

          points.clear();
          points.setStartX(lastX);
          points.setStartY(lastY);
          for (int j = 1; j < stackSize; ++j) {
            int x = stroke.xs.get(j);
            int y = stroke.ys.get(j);
            int time = stroke.times.get(j);
            // Points (10 ms, 5, 5), (25 ms, 8, 9), (40 ms, 8, 12) give start 5,5, time deltas 15
            // and 15, x deltas 3 and 0, y deltas 4 and 3.
            points.addTimeDelta(time - lastTime);
            points.addXDelta(x - lastX);
            points.addYDelta(y - lastY);

            lastX = x;
            lastY = y;
            lastTime = time;
          }
          actionRecord.setStroke(points);
        }
      } else if (action instanceof ResizeAction) {
        ResizeAction res = (ResizeAction)action;
        resize.clear();
        resize.setWidth(res.width);
        resize.setHeight(res.height);
        actionRecord.setOptions(resize);
      } else if (!(action instanceof TypedAction)) {
        throw new AssertionError();
      }
      strokeRecord.addAction(actionRecord);
    }
    // Session metadata: format version 2, the absolute startTime, the default time zone id and the
    // last input type set.
    strokeRecord.setVersion(2);
    strokeRecord.setStartTime(startTime);
    strokeRecord.setTimeZone(java.util.TimeZone.getDefault().getID());
    strokeRecord.setInputType(inputType);
    return strokeRecord.build();
  }

  private interface Action {
    // @return ms since recording started
    public int timestamp();
    public StrokeRecord.Action type();
  }

  /**
   * Parallel lists: index i of xs, ys and times describes one point, kept in step by addPoint.
   */
  private static class StrokeAction implements Action {
    public final IntArrayList xs;
    public final IntArrayList ys;
    public final IntArrayList times;
    public StrokeAction() {
      xs = new IntArrayList(100);
      ys = new IntArrayList(100);
      times = new IntArrayList(100);
    }

    @Override
    public int timestamp() {
      // A stroke's time is its first point's; an empty stroke reports 0.
      if (times.size() != 0) {
        return times.get(0);
      }
      return 0;
    }

    public void addPoint(int time, int x, int y) {
      times.add(time);
      xs.add(x);
      ys.add(y);
    }

    @Override
    public StrokeRecord.Action type() {
      return StrokeRecord.Action.STROKE;
    }
  }

  private static class TypedAction implements Action {
    public final int timestamp;
    public final StrokeRecord.Action type;
    public TypedAction(int timestamp, StrokeRecord.Action type) {
      this.timestamp = timestamp;
      this.type = type;
    }

    @Override
    public int timestamp() {
      return timestamp;
    }

    @Override
    public StrokeRecord.Action type() {
      return type;
    }
  }

  private static class ResizeAction implements Action {
    public final int timestamp;
    public final int width, height;
    public ResizeAction(int timestamp, int x, int y) {
      this.timestamp = timestamp;
      this.width = x;
      this.height = y;
    }

    @Override
    public int timestamp() {
      return timestamp;
    }

    @Override
    public StrokeRecord.Action type() {
      return StrokeRecord.Action.RESIZE;
    }
  }
}
