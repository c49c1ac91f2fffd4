/** Stand-in for the search SDK's GeocodeResult: the result of a forward geocoding query (never produced here). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
