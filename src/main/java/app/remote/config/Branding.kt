/*
 * Holds a brand name and logo URL, both empty strings by default.
 */
package app.remote.config

class Branding {
	var brandName: String = ""
	var brandLogoUrl: String = ""
}
