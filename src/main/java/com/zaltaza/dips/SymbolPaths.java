/*
 * Supplies drawing helpers for geological plane symbols: a colour per plane label, a drawable id
 * per plane kind, a line-or-plane decision, and small Paths for arrow, dip, cross and line
 * symbols. Plane kinds are inferred from the label text: the S1, S2 and L2 substrings, then the
 * words lineation, slickenside and plunge. Each Path is centred on the origin and sized by one
 * int, so it has to be translated to its position before drawing.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.graphics.Path;

import com.zaltaza.resources.ResourceArrays;
import com.zaltaza.resources.ResourceIds;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class SymbolPaths {
	
	public static int colorForPlane(Context ctx, String plane) {
			int planeColor;
			// Entries are checked in order, and any label not matching an earlier one reaches
			// planeList[13], so the array needs at least fourteen entries.
			String[] planeList = ctx.getResources().getStringArray(ResourceArrays.spinner_default_planes);
			if (plane.equals(planeList[0])) {
				planeColor = 0xffff0000; // red
			} else if (plane.equals(planeList[1])) {
				planeColor = 0xffcf1020; // red
			} else if (plane.equals(planeList[2])) {
				planeColor = 0xffb00000; // dark red
			} else if (plane.equals(planeList[3])) {
				planeColor = 0xff00ffff; // cyan
			} else if (plane.equals(planeList[4])) {
				planeColor = 0xffff7f00; // orange
			} else if (plane.equals(planeList[5])) {
				planeColor = 0xffff4f00; // orange
			} else if (plane.equals(planeList[6])) {
				planeColor = 0xffffa500; // orange
			} else if (plane.equals(planeList[7])) {
				planeColor = 0xffe9692c; // orange
			} else if (plane.equals(planeList[8])) {
				planeColor = 0xffcc5500; // dark orange
			} else if (plane.equals(planeList[9])) {
				planeColor = 0xff800080; // violet
			} else if (plane.equals(planeList[10])) {
				planeColor = 0xff00ff00; // green
			} else if (plane.equals(planeList[11])) {
				planeColor = 0xff008000; // dark green
			} else if (plane.equals(planeList[12])) {
				planeColor = 0xff008080; // teal
			} else if (plane.equals(planeList[13])) {
				planeColor = 0xffff00ff; // magenta
			} else {
				// make color based on plane label
				Random rng = new Random(plane.hashCode());
				int n = rng.nextInt(COLORS.length);
				planeColor = COLORS[n];
			}
			return planeColor;
	}
	
	
	/**
	 * Palette for labels outside the default list, returned as colour ints by colorForPlane.
	 */
	public static final int[] COLORS = {
		-16744448,
		-16745561,
		-16758869,
		-16728065,
		-15376195,
		-12292913,
		-8521217,
		-16759258,
		-7490048,
		-8323328,
		-16711825,
		-16738048,
		-11748585,
		-11021824,
		-135680,
		-10496,
		-526498,
		-267171,
		-337314,
		-1120768,
		-256,
		-5978567,
		-7250813,
		-57262,
		-6785157,
		-4221724,
		-738305,
		-992126,
		-3924422,
		-16745561,
		-13220529,
		-2987746,
		-990928,
		-16741493,
		-8937781,
		-8012955,
		-9502465,
		-3342592,
		-12648193,
		-7970674,
		-8355840,
		-10858545
	};


	public static int iconResId(String plane, boolean isLinear, boolean blue) {
		int resId;
		//TODO: Oof it sucks to have to do this all the time.
		DipType planeType;
		// Linear labels become L2, or else lineation, plunge or the plunge default; planar labels
		// become S1, then S2, else strike-dip. Lineation and plunge share one icon.
		if (isLinear) {
			// The L2 check is case-sensitive, while the word checks use lower-cased text, so
			// "Lineation" matches but "l2" does not.
			if (plane.contains("L2")) {
				planeType = DipType.L2;
			} else {
				String desc = plane.toLowerCase(Locale.US);
				if (desc.contains("lineation") || desc.contains("slickenside")) {
					planeType = DipType.LINEATION;
				} else if (desc.contains("plunge")) {
					planeType = DipType.PLUNGE;
				} else {
					planeType = DipType.PLUNGE;
				}
			}
		} else {
			if (plane.contains("S1")) {
				planeType = DipType.S1;
			} else if (plane.contains("S2")) {
				planeType = DipType.S2;
			} else {
				planeType = DipType.STRIKE_DIP;
			}
			
		}
		switch (planeType) {
		case LINEATION:
		case PLUNGE:
			resId = blue ? ResourceIds.plunge_blue : ResourceIds.plunge;
			break;
		case L2:
			resId = blue ? ResourceIds.l2_blue : ResourceIds.l2;
			break;
		case S1:
			resId = blue ? ResourceIds.s1_blue : ResourceIds.s1;
			break;
		case S2:
			resId = blue ? ResourceIds.s2_blue : ResourceIds.s2;
			break;
		default:
			resId = blue ? ResourceIds.strikedip_blue : ResourceIds.strikedip;
		}
		return resId;
	}

	public static Path arrowPath(int size) {
		Path path = new Path();
		// Integer division: for size 60, awl is 10, dx is about 8.66 and dy is 5; sizes below 6
		// give awl 0 and collapse the head to a point.
		int awl = size / 6; // arrowhead length
		double aa = Math.PI / 6; // arrow head angle
		float dx = (float) (Math.cos(aa) * awl);
		float dy = (float) (Math.sin(aa) * awl);
		// Draw path
		path.reset();
		// Horizontal shaft from -size/2 to size/2 with two head strokes at the left end, plus a
		// tick from the centre up to -size/4.
		path.moveTo(-size/2, 0);
		path.lineTo(dx-size/2, -dy);
		path.moveTo(-size/2, 0);
		path.lineTo(dx-size/2, dy);
		path.moveTo(-size/2, 0);
		path.lineTo(size /2, 0);
		path.moveTo(0, 0);
		path.lineTo(0, -size/4);
		return path;
	}
	
	public static boolean isLineType(String plane, Map<String, Boolean> savedPlanes) {
		boolean isLineType = true;
		// A saved entry in savedPlanes wins over text inference; without one, S1 and S2 are tested
		// before L2, and a label with no line word counts as a plane.
		if (savedPlanes != null && savedPlanes.containsKey(plane)) {
			isLineType = savedPlanes.get(plane);
		} else {
			DipType planeType;
			if (plane.contains("S1")) {
				planeType = DipType.S1;
			} else if (plane.contains("S2")) {
				planeType = DipType.S2;
			} else if (plane.contains("L2")) {
				planeType = DipType.L2;
			} else {
				String desc = plane.toLowerCase(Locale.US);
				if (desc.contains("lineation") || desc.contains("slickenside")) {
					planeType = DipType.LINEATION;
				} else if (desc.contains("plunge")) {
					planeType = DipType.PLUNGE;
				} else {
					planeType = DipType.STRIKE_DIP;
				}
			}
			// L2, plunge and lineation/slickenside types are lines; other plane types are not
			switch (planeType) {
			case L2:
			case PLUNGE:
			case LINEATION:
				isLineType = true;
				break;
			default:
				isLineType = false;
			}
		}
		return isLineType;
	}
	
	public static Path dipPath(int size) {
		Path path = new Path();
		int awl = size / 6; // arrowhead length
		double aa = Math.PI / 6; // arrow head angle
		float dx = (float) (Math.cos(aa) * awl);
		float dy = (float) (Math.sin(aa) * awl);
		// Draw path
		path.reset();
		// Same shaft and centre tick as arrowPath, but the arrowhead sits at the right end.
		path.moveTo(-size/2, 0);    // bot lhs
		path.lineTo(size/2, 0);    // bot rhs
		path.lineTo((size/2) - dx , -dy);
		path.moveTo(size /2, 0);    // bot rhs
		path.lineTo((size/2) - dx, dy);
		path.moveTo(0, 0);
		path.lineTo(0, -size/4);
		return path;
	}

	/**
	 * Draw a vertical line with an arrowhead at the top
	 * @param size
	 */
	public static Path crossPath(int size) {
		Path path = new Path();
		// Vertical shaft from size/2 up to -size/2, with head strokes dx either side dropping dy
		// below the top end.
		int awl = size / 6; // arrowhead length
		double aa = Math.PI / 6; // arrow head angle
		float dx = (float) (Math.cos(aa) * awl);
		float dy = (float) (Math.sin(aa) * awl);
		// Draw path
		path.reset();
		path.moveTo(0, size/2);    // +y
		path.lineTo(0, -size/2);    // -y
		path.lineTo( -dx , -size/2 + dy);
		path.moveTo(0, -size/2);    // -y
		path.lineTo(dx, -size/2 + dy);
		return path;
	}
	
	
	public static Path linePath(int size) {
		Path path = new Path();
		// Draw path
		path.reset();
		// A plain horizontal segment of length size through the origin, with no head or tick.
		path.moveTo(-size/2, 0);    // left
		path.lineTo( size/2, 0);    // rhs
		return path;
	}


}
