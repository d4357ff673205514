/*
 * Sorts File objects so each directory precedes each plain file, breaking ties by case-insensitive
 * name; a non-File argument throws ClassCastException.
 */
package com.ixvito.imageviewer;

import java.io.File;
import java.util.Comparator;

final class DirectoryFirstNameComparator implements Comparator {
	
	public final int compare( Object _lhs, Object _rhs ) {
		final File lhs = (File) _lhs;
		final File rhs = (File) _rhs;
		
		if ( lhs.isDirectory() && !rhs.isDirectory() ) {
			return -1;
		} else if ( !lhs.isDirectory() && rhs.isDirectory() ) {
			return 1;
		} else {
			return lhs.getName().compareToIgnoreCase( rhs.getName() );
		}
		
	}
	
}
