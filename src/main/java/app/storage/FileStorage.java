/*
 * Wraps a File as a ResourceWrapper by passing it straight to the superclass.
 */
package app.storage;

import graphics.resource.ResourceWrapper;

import java.io.File;

public class FileStorage
extends ResourceWrapper {

    public FileStorage(File resource) { super(resource); }
}
