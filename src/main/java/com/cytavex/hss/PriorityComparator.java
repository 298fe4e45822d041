/*
 * Orders DownloadEntry objects so that entries at or above defaultPriority come first, ascending
 * by priority among themselves; entries below it compare as equal.
 */
package com.cytavex.hss;

import java.util.Comparator;

class PriorityComparator implements Comparator {

	final int defaultPriority;

	PriorityComparator(HSSDownloadManager downloadManager, int defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	@Override
	public int compare(Object object1, Object object2) {
		
	    DownloadEntry info1 = (DownloadEntry)object1;    
	    DownloadEntry info2 = (DownloadEntry)object2;
	    
	    int priority1 = info1.priority;
	    int priority2 = info2.priority;
	    
	    // Example with a default of 5: 7 vs 5 gives 2, 7 vs 3 gives -1, and 2 vs 3 gives 0.
	    if (priority1 >= defaultPriority && priority2 >= defaultPriority) {
	    	return priority1 - priority2;
	    }
	    
	    if (priority1 >= defaultPriority && priority2 < defaultPriority)
	    	return -1;
	    
	    if (priority1 < defaultPriority && priority2 >= defaultPriority)
	    	return 1;
	    
	    return 0;
	    
	}

}
