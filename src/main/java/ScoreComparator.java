/*
 * Serves as the RecordStore ordering for high-score records. Each side is scanned backwards to the
 * last '=', the text after it is parsed as an int, and the result of the numeric comparison is
 * turned into PRECEDES or FOLLOWS according to HiscoreForm.sortOrder.
 */
import javax.microedition.rms.RecordComparator;

/**
 * Orders "name=score" records by the number after the last '='. HiscoreForm.sortOrder 1 puts
 * lower scores first; any other value puts higher first.
 */
public class ScoreComparator implements RecordComparator {

    public final int compare(byte[] r1, byte[] r2) {
        int fromIndex = r1.length - 1;

        while (true) {
            // If there is no '=', fromIndex stops at -1 and is raised to 0, so the whole record is
            // parsed. For example, "42" gives 42, and text that does not parse gives 0.
            if (fromIndex < 0) {
                break;
            }
            if (r1[fromIndex] == '=') {
                break;
            }
            fromIndex--;
        }
        fromIndex++;
        String scoreText = new String(r1, fromIndex, r1.length - fromIndex);

        int r1Time = 0;

        try {
            r1Time = Integer.parseInt(scoreText);
        } catch (NumberFormatException n) {
        }
        fromIndex = r2.length - 1;

        while (true) {
            if (fromIndex < 0) {
                break;
            }
            if (r2[fromIndex] == '=') {
                break;
            }
            fromIndex--;
        }

        fromIndex++;
        scoreText = new String(r2, fromIndex, r2.length - fromIndex);

        int r2Time = 0;

        try {
            r2Time = Integer.parseInt(scoreText);
        } catch (NumberFormatException n) {
        }

        // Equal scores return EQUIVALENT. This comparator does not fix the order among ties.
        if (r1Time == r2Time) {
            return RecordComparator.EQUIVALENT;
        } else if (r1Time > r2Time) {
            // Example: sortOrder 2, r1 "a=90" and r2 "b=50": 90 > 50 returns PRECEDES, so the
            // higher score is listed first.
            if (HiscoreForm.sortOrder == 1) {
                return RecordComparator.FOLLOWS;
            } else {
                return RecordComparator.PRECEDES;
            }
        } else {
            if (HiscoreForm.sortOrder == 1) {
                return RecordComparator.PRECEDES;
            } else {
                return RecordComparator.FOLLOWS;
            }
        }
    }
}
