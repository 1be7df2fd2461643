/*
 * Callback contract that hands over a list of feed structures.
 */
package rss;

import java.util.List;

public interface AsyncTaskCompletionListener {
    /**
     * Called with the feeds once the task completes.
     */
    void onTaskComplete(List<RssFeedStructure> feeds);
}
