/*
 * Holds a single int that cannot change after construction; the no-arg constructor leaves it at
 * zero.
 */
package com.briledex.dakewenxue.tools;

public class MorePopcommit {
	private int ids;

	

	public MorePopcommit() {
		super();		
	}
	
	public MorePopcommit(int ids) {
		super();
		this.ids = ids;
	}

	public int getIds() {
		return ids;
	}

	

}
