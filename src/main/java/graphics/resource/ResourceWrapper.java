/*
 * A Glide Resource that holds one non-null object. It reports a size of 1 and uses the object's
 * runtime class as the resource class.
 */
package graphics.resource;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public abstract class ResourceWrapper implements Resource {
  protected final Object data;

  public ResourceWrapper(Object data) {
    this.data = Preconditions.checkNotNull(data);
  }

  @Override
  public final Object get() {
    return data;
  }

  @Override
  public final int getSize() {
    return 1;
  }

  @Override
  public Class getResourceClass() {
    return data.getClass();
  }

  @Override
  public void recycle() {
  }
}
