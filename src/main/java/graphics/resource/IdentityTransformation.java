/*
 * A Glide transformation that gives back its input unchanged, kept as a single shared instance.
 */
package graphics.resource;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;

/**
 * A transformation that returns the passed in resource unchanged.
 */
public final class IdentityTransformation implements Transformation {

  private static final IdentityTransformation INSTANCE = new IdentityTransformation();

  private IdentityTransformation() {
  }

  public static IdentityTransformation getInstance() {
    return INSTANCE;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
    return resource;
  }
}
