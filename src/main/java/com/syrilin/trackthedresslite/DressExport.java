/*
 * Collects Dress objects; each add copies the array into a new one one slot longer.
 */
package com.syrilin.trackthedresslite;

public class DressExport
{
	int count = 0;
	Dress[] dresses = null;
	
	public void add(Dress toAdd)
	{
		Dress temp[] = new Dress[count+1];
		int i;
		for( i = 0; i < count; ++i)
			temp[i] = dresses[i];
		temp[count] = toAdd;
		++count;
		dresses = temp;
	}
}
