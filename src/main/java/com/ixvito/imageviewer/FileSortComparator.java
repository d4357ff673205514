/*
 * Orders File objects with directories first, sorted by case-insensitive name, then plain files by
 * the mode in static FileOpen.sortBy, read on each comparison so a change applies at the next
 * sort.
 */
package com.ixvito.imageviewer;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator {
	
	public final int compare( Object _lhs, Object _rhs ) {
		
		final File lhs = (File) _lhs;
		final File rhs = (File) _rhs;
		
		if ( lhs.isDirectory() && !rhs.isDirectory() ) {
			return -1;
		} else if ( !lhs.isDirectory() && rhs.isDirectory() ) {
			return 1;
		} else if ( lhs.isDirectory() && rhs.isDirectory() ) {
			return lhs.getName().compareToIgnoreCase( rhs.getName() );
		} else {
			//1: name descending, 2/3: size, 4/5: date, 6/7: extension, otherwise name ascending
			switch ( FileOpen.sortBy ) {
				case 1: {
					return rhs.getName().compareToIgnoreCase( lhs.getName() );
				}
				case 2: {
					// Smaller files first; case 3 reverses this.
					return Long.compare( lhs.length(), rhs.length() );
				}
				case 3: {
					return Long.compare( rhs.length(), lhs.length() );
				}
				case 4: {
					return Long.compare( lhs.lastModified(), rhs.lastModified() );
				}
				case 5: {
					return Long.compare( rhs.lastModified(), lhs.lastModified() );
				}
				case 6:
				case 7: {
					String lext;
					String rext;
					int pos;
					
					// The extension keeps its dot: "a.JPG" gives ".JPG"; a name with no dot is
					// used whole.
					pos = lhs.getName().lastIndexOf( "." );
					
					if ( pos == -1 ) {
						lext = lhs.getName();
					} else {
						lext = lhs.getName().substring( pos );
					}
					
					pos = rhs.getName().lastIndexOf( "." );
					
					if ( pos == -1 ) {
						rext = rhs.getName();
					} else {
						rext = rhs.getName().substring( pos );
					}
					
					String l, r;
					
					// Equal extensions, ignoring case, fall back to full names, so "a.png" and
					// "b.png" still sort by name (reversed for mode 7).
					if ( lext.equalsIgnoreCase( rext ) ) {
						l = lhs.getName();
						r = rhs.getName();
					} else {
						l = lext;
						r = rext;
					}
					
					if ( FileOpen.sortBy == 6 ) {
						return l.compareToIgnoreCase( r );
					} else {
						return r.compareToIgnoreCase( l );
					}
				}
				default: {
					return lhs.getName().compareToIgnoreCase( rhs.getName() );
				}
			}
		}
		
	}
	
}
