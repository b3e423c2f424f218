package com.zaltaza.dips;

/**
 * Symbol kinds of a plane or line label, as SymbolPaths classifies them.
 */
enum DipType {
	S1, S2, L2, LINEATION, PLUNGE, STRIKE_DIP
}
