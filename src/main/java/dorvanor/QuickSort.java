package dorvanor;

/** In-place quicksort of a float array.
The pivot is the mean of a random sample whose size grows with the range.
*/
public class QuickSort {
	float[] list;
	//--------------------------------------------------------------------
	public QuickSort (float[] array) {
		// The caller's array is sorted in place; null or empty arrays are left as they are.
		this.list = array;
		if (array == null) return;
		else if (array.length == 0) return;
		sort(0, array.length-1);
	}// End Constructor
	private void sort(int lo, int hi) {
		if (lo >= hi) return; // Base case

		int i = lo, j = hi, range = hi - lo; double pivot = 0;
		// A range of 999 takes 5 samples; the index never reaches hi because Math.random() is
		// below 1.
		for(int k=0;k < 1 + range/200;k++) pivot += list[(int)(lo + range*Math.random())];
		pivot = pivot/(1 + range/200);
		// The mean lies between the smallest and largest value, so neither part is the whole range.
		while (i <= j) {
			if (list[i] < pivot) { i++; continue; }
			if (list[j] > pivot) { j--; continue; }
			swap(i++, j--);
		}
		sort(lo, j); sort(i, hi);
	}
	private void swap(int i, int j) { float temp = list[i]; list[i] = list[j]; list[j] = temp; }
}
