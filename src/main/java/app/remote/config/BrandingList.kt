/*
 * Holds a list of BrandingEntry items, starting as an empty list.
 */
package app.remote.config

class BrandingList {
	var brandingEntries: List<BrandingEntry> = mutableListOf<BrandingEntry>()
}
