/*
 * Filters EditText input: one helper inserts a filter into an EditText's existing filter chain,
 * and a factory supplies a filter that strips disallowed characters.
 */
package app.auth;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class TextFilters {

  /**
   * Copies the current filters so none are lost. atBeginning true places the new filter first,
   * ahead of the existing ones; it must not be null because it is unboxed.
   */
  public static EditText addFilter(EditText editText,InputFilter filter, Boolean atBeginning) {
    ArrayList<InputFilter> filterList = new ArrayList<>(Arrays.asList(editText.getFilters()));
    if(atBeginning) filterList.add(0,filter);
    else filterList.add(filter);
    editText.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
    return editText;
  }

  public static InputFilter createSafeCharFilter() {
    return new SafeCharFilter();
  }

  // Keeps only letters, digits, spaces, '-' and '_'
  private static class SafeCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
      StringBuilder sb = new StringBuilder();
      for (int i = start; i < end; i++) {
        char c = source.charAt(i);
        if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
          sb.append(c);
        }
      }
      // Returning null tells Android to keep the input as typed. Otherwise the kept characters
      // replace it, e.g. pasting "a!b" gives "ab", and spans on the source are dropped.
      if (sb.length() == end - start) return null;
      return sb.toString();
    }

  }

}
