/*
 * Collects the distinct, non-empty attending physician names found in worklist entries, keeping
 * first-seen order. rebuild clears the list before scanning, so it reflects only the latest
 * entries, and a null or empty input leaves it empty. Duplicate checks use List.contains, a linear
 * scan per entry.
 */
package app.search;

import com.bradero.connext.app.model.PatientWorklistEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.auth.EmptyCheck;
import logging.Logger;

public class WorklistFilterCache {

    private List attendingPhysicians;


    public WorklistFilterCache() {

        this.attendingPhysicians = new ArrayList<>();
    }

    private void addAttendingPhysician(PatientWorklistEntry entry) {

        String physician = entry.attendingPhysician;

        if (EmptyCheck.isNotEmptyString(physician) && !attendingPhysicians.contains(physician)) {

            attendingPhysicians.add(physician);
        }
    }

    public void rebuild(List entries) {

        attendingPhysicians.clear();

        if (entries == null || entries.size() == 0) {

            Logger.info("Worklist entry list is empty, just cleared the worklist filter cache");

            return;
        }

        Logger.info("Worklist entry list received, worklist filter cache is being rebuilt");

        entries.forEach(new Consumer<PatientWorklistEntry>() {
            @Override
            public void accept(PatientWorklistEntry entry) {
                addAttendingPhysician(entry);
            }
        });
    }


    public void clear() {

        attendingPhysicians.clear();
    }


    /**
     * Returns the live list, so a later rebuild or clear changes what callers already hold.
     */
    public List getAttendingPhysicians() {

        return attendingPhysicians;
    }
}
