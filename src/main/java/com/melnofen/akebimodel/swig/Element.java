/*
 * Wraps a native element address: plain flags and sizes such as getLayer, isVisible or getWidth go
 * to native code on every call, while twelve list-valued properties are fetched once through a
 * private create method and cached in a volatile field with a separate loaded flag. Eight of those
 * creators always wrap the returned address and pass true as the second constructor argument. The
 * other four (material, style, texture, font) map a zero address to null and pass false. delete
 * frees this element's own native memory only when memOwn is true, and finalize calls it.
 */
package com.melnofen.akebimodel.swig;

public class Element {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Element(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  /**
   * No zero check here, so getVec never returns null; the same holds for createBrush, createPen,
   * createTransform, createShape, createRect, createBounds and createTag.
   */
  private WordList createVec() {
    return new WordList(AkebiEngineJNI.f107(swigPtr, this), true);
  }

  /**
   * A zero address from f151 yields null rather than a wrapper around 0; a non-zero address gets
   * false as the second argument.
   */
  private NameList createMaterial() {
    long addr = AkebiEngineJNI.f151(swigPtr, this);
    return (addr != 0) ? new NameList(addr, false) : null;
  }

  private NativeMetadataArray createStyle() {
    long addr = AkebiEngineJNI.f387(swigPtr, this);
    return (addr != 0) ? new NativeMetadataArray(addr, false) : null;
  }

  private NameList createTexture() {
    long addr = AkebiEngineJNI.f332(swigPtr, this);
    return (addr != 0) ? new NameList(addr, false) : null;
  }

  private ContourList createBrush() {
    return new ContourList(AkebiEngineJNI.f36(swigPtr, this), true);
  }

  private WordList createPen() {
    return new WordList(AkebiEngineJNI.f75(swigPtr, this), true);
  }

  private NativeLayerArray createFont() {
    long addr = AkebiEngineJNI.f162(swigPtr, this);
    return (addr != 0) ? new NativeLayerArray(addr, false) : null;
  }

  private CharacterSetArray createTransform() {
    return new CharacterSetArray(AkebiEngineJNI.f263(swigPtr, this), true);
  }

  private WordList createShape() {
    return new WordList(AkebiEngineJNI.f206(swigPtr, this), true);
  }

  private CharacterSetList createRect() {
    return new CharacterSetList(AkebiEngineJNI.f303(swigPtr, this), true);
  }

  private WordList createBounds() {
    return new WordList(AkebiEngineJNI.f261(swigPtr, this), true);
  }

  private KanjiIndexTypeList createTag() {
    return new KanjiIndexTypeList(AkebiEngineJNI.f282(swigPtr, this), true);
  }

  /**
   * Not cached: each call makes one native call to f38 with the given index.
   */
  public String getLabelAt(int index) {
    return AkebiEngineJNI.f38(swigPtr, this, index);
  }

  public String getLabel(boolean arg) {
    return AkebiEngineJNI.f367(swigPtr, this, arg);
  }

  public synchronized void delete() {
    // Clearing memOwn before calling f280 means a repeated delete, for example from finalize after
    // an explicit call, finds memOwn false and swigPtr 0 and frees nothing.
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f280(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public short getLayer() {
    return AkebiEngineJNI.f351(swigPtr, this);
  }

  public boolean isVisible() {
    return AkebiEngineJNI.f418(swigPtr, this);
  }

  public boolean isLocked() {
    return AkebiEngineJNI.f338(swigPtr, this);
  }

  public boolean isSelected() {
    return AkebiEngineJNI.f207(swigPtr, this);
  }

  public boolean isHidden() {
    return AkebiEngineJNI.f377(swigPtr, this);
  }

  public boolean isBackground() {
    return AkebiEngineJNI.f339(swigPtr, this);
  }

  public short getOrder() {
    return AkebiEngineJNI.f344(swigPtr, this);
  }

  private volatile WordList vec;
  private volatile boolean vecLoaded = false;
  public WordList getVec() {
    // The value is stored before the flag, so a reader that sees vecLoaded true also sees vec;
    // once loaded, later calls return the same WordList object.
    if (!vecLoaded) {
      vec = createVec();
      vecLoaded = true;
    }
    return vec;
  }

  private volatile NameList material;
  private volatile boolean materialLoaded = false;
  public NameList getMaterial() {
    // If f151 returned 0, null is cached and getMaterial keeps returning null without asking
    // native code again.
    if (!materialLoaded) {
      material = createMaterial();
      materialLoaded = true;
    }
    return material;
  }

  private volatile NativeMetadataArray style;
  private volatile boolean styleLoaded = false;
  public NativeMetadataArray getStyle() {
    if (!styleLoaded) {
      style = createStyle();
      styleLoaded = true;
    }
    return style;
  }

  private volatile NameList texture;
  private volatile boolean textureLoaded = false;
  public NameList getTexture() {
    if (!textureLoaded) {
      texture = createTexture();
      textureLoaded = true;
    }
    return texture;
  }

  private volatile ContourList brush;
  private volatile boolean brushLoaded = false;
  public ContourList getBrush() {
    if (!brushLoaded) {
      brush = createBrush();
      brushLoaded = true;
    }
    return brush;
  }

  private volatile WordList pen;
  private volatile boolean penLoaded = false;
  public WordList getPen() {
    if (!penLoaded) {
      pen = createPen();
      penLoaded = true;
    }
    return pen;
  }

  private volatile NativeLayerArray font;
  private volatile boolean fontLoaded = false;
  public NativeLayerArray getFont() {
    if (!fontLoaded) {
      font = createFont();
      fontLoaded = true;
    }
    return font;
  }

  /**
   * Like getLayer and getOrder, width and height are read afresh from native code on each call,
   * unlike the cached list properties.
   */
  public short getWidth() {
    return AkebiEngineJNI.f372(swigPtr, this);
  }

  public short getHeight() {
    return AkebiEngineJNI.f17(swigPtr, this);
  }

  private volatile CharacterSetArray transform;
  private volatile boolean transformLoaded = false;
  public CharacterSetArray getTransform() {
    if (!transformLoaded) {
      transform = createTransform();
      transformLoaded = true;
    }
    return transform;
  }

  private volatile WordList shape;
  private volatile boolean shapeLoaded = false;
  public WordList getShape() {
    if (!shapeLoaded) {
      shape = createShape();
      shapeLoaded = true;
    }
    return shape;
  }

  private volatile CharacterSetList rect;
  private volatile boolean rectLoaded = false;
  public CharacterSetList getRect() {
    if (!rectLoaded) {
      rect = createRect();
      rectLoaded = true;
    }
    return rect;
  }

  private volatile WordList bounds;
  private volatile boolean boundsLoaded = false;
  public WordList getBounds() {
    if (!boundsLoaded) {
      bounds = createBounds();
      boundsLoaded = true;
    }
    return bounds;
  }

  private volatile KanjiIndexTypeList tag;
  private volatile boolean tagLoaded = false;
  public KanjiIndexTypeList getTag() {
    if (!tagLoaded) {
      tag = createTag();
      tagLoaded = true;
    }
    return tag;
  }

  /**
   * Not cached; getCount calls f358 each time.
   */
  public int getCount() {
    return AkebiEngineJNI.f358(swigPtr, this);
  }

  @Override
  protected void finalize() {
    delete();
  }

}
