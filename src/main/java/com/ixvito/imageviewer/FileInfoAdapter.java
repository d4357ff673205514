/*
 * Fills the file information screen with one read-only row per item. The row count comes from
 * FileInfo.itemCount. For each position, itemCategories picks the row icon and itemCodes picks
 * both the label from labelAdapter and the branch that formats the value text. Rows alternate
 * between two background colours.
 */
package com.ixvito.imageviewer;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

final class FileInfoAdapter extends BaseAdapter {
	
	private FileInfo fileInfo;

	public FileInfoAdapter(FileInfo fileInfo) {
		super();
		this.fileInfo = fileInfo;
		fileInfo.setTitle("File Information");
	}

	/**
	 * Both this and isEnabled return false, so no row can be selected or tapped and the list is
	 * display only.
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	}

	public final boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Each position below indexes itemCodes and itemCategories, so those arrays need at least
	 * itemCount entries.
	 */
	public final int getCount() {
		return FileInfo.itemCount;
	}

	/**
	 * The item and its id are both just the position, because the row data is read from FileInfo
	 * in getView.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup viewGroup) {
		int code;
		TextView tv1, tv2;
		ImageView iv;
		StringBuilder sb = new StringBuilder();
		
		// A recycled row is reused as it is, and a new row is inflated only when none is passed
		// in.
		if (view == null)
			view = fileInfo.getLayoutInflater().inflate(R.layout.file_info_row, null);

		// The colour is set on every call because a recycled row keeps its old colour. Even
		// positions are dark grey and odd ones black, which gives stripes.
		if ((position & 0x01) == 0x00)
			view.setBackgroundColor(0xff404040);
		else
			view.setBackgroundColor(0xff000000);
		tv1 = (TextView) view.findViewById(R.id.fileinforow_tv1);
		tv2 = (TextView) view.findViewById(R.id.fileinforow_tv2);
		iv = (ImageView) view.findViewById(R.id.fileinforow_iv);
		iv.setImageBitmap(fileInfo.icons[FileInfo.itemCategories[position]]);
		tv1.setText((CharSequence) fileInfo.labelAdapter.getItem(FileInfo.itemCodes[position]));
		// An item code with no case below leaves the value text empty.
		switch (FileInfo.itemCodes[position]) {
		case 0:
			code = FileInfo.I1(3);
			sb.append((CharSequence) fileInfo.fileTypeAdapter.getItem(code));
			break;
		case 1:
			code = FileInfo.I1(5);
			sb.append((CharSequence) fileInfo.compressionAdapter.getItem(code));
			break;
		case 2: // Image Resolution
			code = FileInfo.I1(1);
			int imageHeight = FileInfo.I1(2);
			// The two values print as "width x height pixels", for example "640 x 480 pixels".
			sb.append(code);
			sb.append(" x ");
			sb.append(imageHeight);
			sb.append(" pixels");
			break;
		case 3: // File Size
			int fileSize = FileInfo.I1(6);
			// Sizes under 1024 are shown in whole bytes, so 900 shows "900 bytes".
			if (fileSize < 1024) {
				sb.append(fileSize);
				sb.append(" bytes");
				break;
			}
			// The digits after the point are the tenths and hundredths of a kilobyte that the
			// leftover bytes make, cut off. For example, 1536 gives 1, leftover 512, so the value
			// is "1.50K".
			if (fileSize < (1024 * 1024)) {
				sb.append(fileSize >> 10);
				sb.append(".");
				int remainder = fileSize - ((fileSize >> 10) << 10);
				sb.append((remainder * 10) >> 10);
				// Taking the hundredths modulo 10 keeps only the second digit. For example, 1100
				// leaves 76 bytes: 760 >> 10 is 0 and 7600 >> 10 is 7, so the value is "1.07K".
				int remainder2 = (remainder * 100) >> 10;
				sb.append(remainder2 % 10);
				sb.append("K");
				break;
			}
			// The same in megabytes. For example, 1572864 gives 1, leftover 524288, so the value
			// is "1.50M".
			sb.append(fileSize >> 20);
			sb.append(".");
			int remainder = fileSize - ((fileSize >> 20) << 20);
			sb.append((remainder * 10) >> 20);
			int remainder2 = (remainder * 100) >> 20;
			sb.append(remainder2 % 10);
			sb.append("M");
			break;
		case 4:
			int pageCount = FileInfo.I1(0);
			// The first number is one more than I1(9), so 0 shows as 1; the page string sits
			// between it and pageCount.
			sb.append(1 + FileInfo.I1(9));
			sb.append(" ");
			sb.append(fileInfo.getString(R.string.FileInfo_page));
			sb.append(" ");
			sb.append(pageCount);
			break;
		case 5:
			sb.append(FileInfo.I2(1));
			break;
		case 6: // Orientation
			code = FileInfo.I1(10);
			if (code <= 0)
				sb.append(fileInfo.getString(R.string.FileInfo_unknown));
			sb.append(code);
			sb.append(" = ");
			// Only 1, 3, 6 and 8 have names. Any other code shows its number followed by " = " and
			// the undefined string.
			if (code == 1)
				sb.append(fileInfo.getString(R.string.FileInfo_normal));
			else if (code == 3)
				sb.append(fileInfo.getString(R.string.FileInfo_rotate_180));
			else if (code == 6)
				sb.append(fileInfo.getString(R.string.FileInfo_rotate_90));
			else if (code == 8)
				sb.append(fileInfo.getString(R.string.FileInfo_rotate_270));
			else
				sb.append(fileInfo.getString(R.string.FileInfo_undefined));
			break;
		case 7: // X and Y Resolution
			int resX = FileInfo.I1(7);
			int resY = FileInfo.I1(8);
			// "Unknown" is shown only when both values are zero, so a single zero still prints, as
			// in "0 x 72 dpi".
			if ((resX == 0) && (resY == 0))
				sb.append(fileInfo.getString(R.string.FileInfo_unknown));
			else {
				sb.append(resX);
				sb.append(" x ");
				sb.append(resY);
				sb.append(" dpi");
			}
			break;
		case 8: // File Date
			// The date is the last-modified time of the File built from I2(4), read in local time.
			// Date's month is zero-based, hence the +1, and its year counts from 1900.
			File tempFile = new File(FileInfo.I2(4));
			Date tempDate = new Date(tempFile.lastModified());
			sb.append(tempDate.getMonth() + 1);
			sb.append("/");
			sb.append(tempDate.getDate());
			sb.append("/");
			sb.append(1900 + tempDate.getYear());
			break;
		case 9: // File Time
			File tempFile2 = new File(FileInfo.I2(4));
			Date tempDate2 = new Date(tempFile2.lastModified());
			// Hours are not padded but minutes and seconds are, so the time shows as "9:05:03".
			sb.append(tempDate2.getHours());
			sb.append(":");
			int minutes = tempDate2.getMinutes();
			if (minutes < 10)
				sb.append("0");
			sb.append(minutes);
			sb.append(":");
			int seconds = tempDate2.getSeconds();
			if (seconds < 10)
				sb.append("0");
			sb.append(seconds);
			break;
		case 10:
			sb.append(FileInfo.I1(11));
			break;
		case 11:
			sb.append(FileInfo.I2(5));
			break;
		case 12:
			sb.append(FileInfo.I2(6));
			break;
		case 13:
			sb.append(FileInfo.I2(7));
			break;
		case 14:
			sb.append(FileInfo.I2(8));
			break;
		case 15: // Distance
			int distance = FileInfo.I1(12);
			sb.append(distance);
			sb.append(" meters");
			break;
		case 16: // Exposure Time
			int exposureTime = FileInfo.I1(13);
			// The value is a denominator, so 125 shows "1/125 sec.".
			sb.append("1/");
			sb.append(exposureTime);
			sb.append(" sec.");
			break;
		case 17: // Sensitivity
			int sensitivity = FileInfo.I1(14);
			sb.append("ISO-");
			sb.append(sensitivity);
			break;
		case 18: // F-Stop
			// The value is in tenths, so 28 shows "f/2.8"; focal length below works the same way,
			// so 350 shows "35.0 mm".
			int fStop = FileInfo.I1(15);
			sb.append("f/");
			sb.append(fStop / 10);
			sb.append(".");
			sb.append(fStop % 10);
			break;
		case 19: // Focal Length
			int focalLength = FileInfo.I1(16);
			sb.append(focalLength / 10);
			sb.append(".");
			sb.append(focalLength % 10);
			sb.append(" mm");
			break;
		case 20:
			code = FileInfo.I1(19);
			// Zero shows the no string and any other value shows yes.
			if (code == 0)
				sb.append(fileInfo.getString(R.string.FileInfo_no));
			else
				sb.append(fileInfo.getString(R.string.FileInfo_yes));
			break;
		case 21: // Exposure Bias
			// The bias is in tenths, and zero or positive values get "+", so 7 shows "+0.7" and -7 "-0.7".
			code = FileInfo.I1(20);
			if (code >= 0)
				sb.append("+");
			else
				sb.append("-");
			sb.append(Math.abs(code) / 10);
			sb.append(".");
			sb.append(Math.abs(code) % 10);
			break;
		case 22: // White Balance
			String[] wbTypes = fileInfo.getResources().getStringArray(R.array.white_balance_types);
			code = FileInfo.I1(21);
			// Codes outside the string array show their number followed by " = " and the undefined
			// string, rather than indexing past the array.
			if ((code < 0) || (code >= wbTypes.length)) {
				sb.append(code);
				sb.append(" = ");
				sb.append(fileInfo.getString(R.string.FileInfo_undefined));
				break;
			}
			sb.append(wbTypes[code]);
			break;
		case 23: // Metering Mode
			code = FileInfo.I1(22);
			// Only the lowest bit is tested: when it is set the single string is shown, otherwise
			// matrix.
			if ((code & 0x01) == 0x01)
				sb.append(fileInfo.getString(R.string.FileInfo_single));
			else
				sb.append(fileInfo.getString(R.string.FileInfo_matrix));
			break;
		case 24:
			// Bits 0x04 and 0x08 choose underexposed or overexposed, and bit 0x40 adds the TTL
			// string after a comma, so 0x44 shows the underexposed string followed by ", " and
			// TTL.
			code = FileInfo.I1(22) & 0x0c;
			if (code != 0)
				if (code == 0x04)
					sb.append(fileInfo.getString(R.string.FileInfo_underexposed));
				else if (code == 0x08)
					sb.append(fileInfo.getString(R.string.FileInfo_overexposed));
				else
					sb.append(fileInfo.getString(R.string.FileInfo_no));
			if ((FileInfo.I1(22) & 0x40) == 0x40) {
				sb.append(", ");
				sb.append(fileInfo.getString(R.string.FileInfo_ttl));
			}
			break;
		case 25:
			sb.append(FileInfo.I1(26));
			sb.append(" x ");
			sb.append(FileInfo.I1(27));
			break;
		case 26:
			code = FileInfo.I1(28);
			sb.append(fileInfo.typeNames[code - 0xc0]);
			break;
		case 27: // Sub-Sampling
			code = FileInfo.I1(29);
			// 0x11, 0x21 and 0x12 have their own text, and any other value, 0x22 included, is
			// shown as 4:2:0.
			if (code == 0x11) {
				sb.append(fileInfo.getString(R.string.FileInfo_none));
				sb.append(" (4:4:4)");
			} else if (code == 0x21)
				sb.append("2h x 1v (4:2:2)");
			else if (code == 0x12)
				sb.append("1h x 2v (4:4:0)");
			else
				sb.append("2h x 2v (4:2:0)");
			break;
		case 28:
			sb.append(FileInfo.I2(9));
			break;
		case 29:
			sb.append(FileInfo.I2(10));
			break;
		case 30:
			sb.append(FileInfo.I2(11));
			break;
		case 31: // Sample Interval
			code = FileInfo.I1(30);
			// The value is in hundredths of a millisecond, so 1234 shows "12.34 ms" and 1205
			// "12.05 ms".
			sb.append(code / 100);
			sb.append(".");
			if (code % 100 < 10)
				sb.append("0");
			sb.append(code % 100);
			sb.append(" ms");
			break;
		case 32: // Capture Device
			// This is the model of the device running the app, not a value read from the file.
			sb.append(Build.MODEL);
			break;
		case 33: // Photometric Tag
			code = FileInfo.I1(31);
			// Codes 0 and 1 both show grayscale, and 8 and 9 both show CIE L*a*b*; 7 and any code
			// above 9 fall through to "Unknown".
			if ((code == 0) || (code == 1)) {
				sb.append("grayscale");
				break;
			}
			if (code == 2) {
				sb.append("RGB");
				break;
			}
			if (code == 3) {
				sb.append("Palette Color");
				break;
			}
			if (code == 4) {
				sb.append("Transparency Mask");
				break;
			}
			if (code == 5) {
				sb.append("CMYK");
				break;
			}
			if (code == 6) {
				sb.append("YCbCr");
				break;
			}
			if ((code == 8) || (code == 9)) {
				sb.append("CIE L*a*b*");
				break;
			}
			sb.append("Unknown");
			break;
		}

		// The value text is set once, after the switch, and the same row view is returned so the
		// list can recycle it.
		tv2.setText(sb.toString());
		return view;
	}
}
