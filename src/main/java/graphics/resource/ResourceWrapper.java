package graphics.resource;

import f3.k_2;

import l2.v_2;

/**
 * Holds exactly one object, stored once at construction and returned as is by get().
 */
public abstract class ResourceWrapper implements v_2 {
  protected final Object data;

  public ResourceWrapper(Object data) {
    this.data = k_2.d(data);
  }

  @Override
  public final Object get() {
    return data;
  }

  @Override
  public final int j() {
    return 1;
  }

  @Override
  public Class k() {
    return data.getClass();
  }

  /**
   * Does nothing by default, so the held object stays referenced until the wrapper itself is
   * dropped.
   */
  @Override
  public void recycle() {
  }
}
