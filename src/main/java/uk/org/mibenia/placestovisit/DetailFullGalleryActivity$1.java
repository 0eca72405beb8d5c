/*
 * Declares an empty package-private class with no fields or methods.
 */
package uk.org.mibenia.placestovisit;

class DetailFullGalleryActivity$1
{
}
