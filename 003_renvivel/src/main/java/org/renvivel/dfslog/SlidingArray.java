package org.renvivel.dfslog;

/** class implements a sliding window of data; data can be appended
  * or prepended to the array, with a maximum index bound. When the array 
  * reaches a limit, elements are discarded from the oposite 
  * side of the array *only*. Array indexes may be negative, where 0 is
  * defined as the first index of the array. Accessing  
  * an out of bounds array element will return null
  */
public class SlidingArray {

	private Object[] cache;
	private int currentSize;
	private int maxSize;
	private int offsetOfLowestIndexElement;
	private int lowestIndexStored;

	//test driver
	public static void main(String[] args)
	{
		// Window starts at index 30 with room for 7; prints y for stored indexes and . for empty
		// ones between -50 and 49.
		SlidingArray s = new SlidingArray(30, 7);
		System.out.println("array start:30 size: 7");
		System.out.println("append 10 objects...");
		String[] f = {"hi","there","folks"};
		for (int i=0; i <10;i++)
		{
			s.append(s);
		}
		System.out.println("prepend 6 objects...");
		for (int i=0; i <6;i++)
		{
			s.prepend(s);
		}
		System.out.println("prepend 43 objects...");
		for (int i=0; i <43;i++)
		{
			s.prepend(s);
		}
		for (int i=-50; i <50;i++)
		{	
			if (i%10 == 0)
			{
				System.out.print("\n" +  i + "\t");
			}
			if (s.get(i) == null)
			{
				System.out.print(".");
			} else
			{
				System.out.print("y");
			}
		}
		System.out.println("");
	}

	// caculate next index and handle wrap around
	private int increment(int i)
	{
		i++;
		if (i >= cache.length)
	         {
	       		i = 0;
	        }
		return i;
	}

	private int decrement(int i)
        {
		i--;
                if (i < 0)
                 {
                        i = (cache.length -1);
                }
                return i;
        }



	public SlidingArray(int sz)
	{
		init(0, sz);
	}

	public SlidingArray(int start, int sz)
	{
		init(start, sz);
	}

	private void init(int start, int sz)
	{
		lowestIndexStored = start;
		maxSize = sz;
		currentSize = 0;
		cache = new Object[maxSize];
		offsetOfLowestIndexElement = 0;
	}

	public int getSize()
	{
		return currentSize;
	}

	public int startIndex()
	{
		return lowestIndexStored;
	}

	public int endIndex()
	{
		return lowestIndexStored + currentSize -1;
	}

	public void append(Object o)
	{
		int indexOfElement;
		// When full, the new element overwrites the lowest-index slot, so the window slides up by
		// one.
		if (currentSize == maxSize)
		{
			// pull off lowest index elements
			// to make room for append
			cache[offsetOfLowestIndexElement] = o;
			// increment & wrap around
			offsetOfLowestIndexElement = 
				increment(offsetOfLowestIndexElement);
			// increment offset of current lowest elt
			lowestIndexStored++;
		} else
		{
			// find the index at the end (highest index)
			indexOfElement = offsetOfLowestIndexElement +
				currentSize;
			// wrap around
			if (indexOfElement >= maxSize)
			{
				// Circular wrap, e.g. maxSize 7, offset 5, size 4 puts the element at slot 2.
				indexOfElement -= maxSize;
			}
			cache[indexOfElement] = o;
			++currentSize;
		}
	}

	public void empty()
	{
		// Keeps lowestIndexStored, so the next append continues at the old start index.
		currentSize = 0;
	}

	public void prepend(Object o)
	{
		// When full, prepend overwrites the highest-index slot, dropping the top element; endIndex
		// falls by one with lowestIndexStored.
		if (currentSize < maxSize)
		{
			++currentSize;
		}
		offsetOfLowestIndexElement = decrement(offsetOfLowestIndexElement);
		cache[offsetOfLowestIndexElement] = o;
		// decrement lowest index stored
		lowestIndexStored--;
	}


	// if index - lowest index stored (as offset) > 
	// array element offset: get element offset+element
	// at array offset

	public Object get(int i)
	{
		Object rc=null;
		
		// i becomes the offset from the lowest stored index; anything outside 0..currentSize-1
		// gives null.
		i -= lowestIndexStored;
		// index greater than number of elements?
		if (i >= 0 && i < currentSize)
		{
			i += offsetOfLowestIndexElement;
			if (i >= maxSize)
			{
				i -= maxSize;
			}
			rc = cache[i];
		}
		return rc;
	}


}
