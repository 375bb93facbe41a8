/*
 * Two-key comparator: submission time decides only when the priorities compare equal or one of
 * them is missing.
 */
package org.renvivel.util.dal;

import java.util.Comparator;

/**
 * Orders replication requests by priority (lower value first), then by
 * submission time (older first). A missing value does not take part.
 */
public class ReplicationRequestComparator implements Comparator<ReplicationRequest>
{
    public int compare(final ReplicationRequest left, final ReplicationRequest right)
    {
        int result = 0;
        // If either priority is null, this step is skipped. For example, null against 3 falls
        // through to submission time, and if that is missing too the pair compares equal.
        if (left.getPriority() != null && right.getPriority() != null) {
            result = left.getPriority().compareTo(right.getPriority());
        }
        if (result == 0 && left.getSubmissionTime() != null && right.getSubmissionTime() != null) {
            result = left.getSubmissionTime().compareTo(right.getSubmissionTime());
        }
        return result;
    }
}
