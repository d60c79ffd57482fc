/*
 * Robolectric creates the manifest's application before the test runs, so the test checks what its
 * startup left behind. It registered itself as the app context, created the content and
 * server-cache directories, and opened a default Realm that holds no session.
 */
package com.bradero.connext.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.FileUtils;
import io.realm.Realm;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFTMApplicationTest {

  @Test
  public void startSetsUpTheDefaultRealmAndBothDirectories() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof FFTMApplication);
    assertEquals(RuntimeEnvironment.getApplication(), FFTMApplication.getAppContext());
    // Only the parent directory of the path built for a file name is checked, so the file itself
    // need not exist.
    assertTrue(new File(FileUtils.getContentPath("x")).getParentFile().isDirectory());
    assertTrue(new File(FileUtils.getServerCachePath("x")).getParentFile().isDirectory());
    // try-with-resources closes this Realm instance, since each getDefaultInstance call opens one
    // that must be closed.
    try (Realm realm = Realm.getDefaultInstance()) {
      assertTrue(realm.where(com.bradero.connext.app.model.realm.SessionRealm.class).findAll().isEmpty());
    }
  }
}
