/*
 * Callback interface handing a list of results to a single accept method.
 */
package app.search;

import java.util.List;

public interface ResultListCallback {

    void accept(List results);
}
