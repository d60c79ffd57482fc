/*
 * Exposes a BodyMapFragment to callers through a single accessor method.
 */
package app.encounter.attributes;

import com.bradero.connext.encounter.attributes.BodyMapFragment;

public interface BodyMapProvider {

    public BodyMapFragment getBodyMapFragment();
}
