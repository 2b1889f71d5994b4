/*
 * Holds schema.org class, enumeration-member and property IRIs as compile-time string constants in
 * a single stateless object, for use as RDF types, predicates and object values. Every value is
 * the namespace prefix followed by a case-sensitive term name. Capitalized names such as Event are
 * classes or enumeration members, and lowercase names such as eventStatus are properties. The
 * object has no methods and does not link its constants together, so which property belongs to
 * which class, and which values a property may take, is left to the code that reads or writes the
 * triples.
 */
package com.briteren.androidsolidservices.shared.vocab

/**
 * schema.org term and class IRIs. All terms live under
 * [NAMESPACE] (`https://schema.org/`).
 */
object Schema {
    /** The schema.org namespace prefix; dropping it from a term yields the term name. */
    const val NAMESPACE = "https://schema.org/"

    // ---- Classes (rdf:type) ------------------------------------------------

    // Generic / fallback
    const val THING = "https://schema.org/Thing"
    /**
     * Each literal spells out the prefix in full rather than being built from NAMESPACE, so
     * editing NAMESPACE alone changes none of these values. Every constant must keep that exact
     * prefix for the stripping rule to hold: removing the 19-character prefix from CREATIVE_WORK
     * leaves CreativeWork.
     */
    const val CREATIVE_WORK = "https://schema.org/CreativeWork"
    const val MEDIA_OBJECT = "https://schema.org/MediaObject"

    // Media
    const val MOVIE = "https://schema.org/Movie"
    const val MUSIC_RECORDING = "https://schema.org/MusicRecording"
    const val BOOK = "https://schema.org/Book"

    // Text content
    const val ARTICLE = "https://schema.org/Article"
    const val BLOG_POSTING = "https://schema.org/BlogPosting"

    // Events / people / organizations / places / products
    const val EVENT = "https://schema.org/Event"
    const val PERSON = "https://schema.org/Person"
    const val ORGANIZATION = "https://schema.org/Organization"
    const val PLACE = "https://schema.org/Place"
    const val PRODUCT = "https://schema.org/Product"

    // Transactions
    const val OFFER = "https://schema.org/Offer"
    const val RESERVATION = "https://schema.org/Reservation"

    // Reservation subtypes
    const val EVENT_RESERVATION = "https://schema.org/EventReservation"
    /**
     * These subtypes are separate strings, and nothing here records that they are subclasses of
     * Reservation. An equality test against RESERVATION therefore does not match a
     * FlightReservation type IRI.
     */
    const val FLIGHT_RESERVATION = "https://schema.org/FlightReservation"
    const val TRAIN_RESERVATION = "https://schema.org/TrainReservation"
    const val BUS_RESERVATION = "https://schema.org/BusReservation"
    const val BOAT_RESERVATION = "https://schema.org/BoatReservation"
    const val LODGING_RESERVATION = "https://schema.org/LodgingReservation"

    // Trip
    const val TRIP = "https://schema.org/Trip"
    /**
     * Like the reservation subtypes, these trip kinds are plain strings unrelated to TRIP at the
     * string level, so a check for Trip alone will not recognize a Flight node.
     */
    const val FLIGHT = "https://schema.org/Flight"
    const val TRAIN_TRIP = "https://schema.org/TrainTrip"
    const val BUS_TRIP = "https://schema.org/BusTrip"
    const val BOAT_TRIP = "https://schema.org/BoatTrip"

    // Trip endpoints
    const val AIRPORT = "https://schema.org/Airport"
    /**
     * In schema.org each endpoint class is the object of a matching departure/arrival property
     * pair defined below. For example, an Airport node sits behind DEPARTURE_AIRPORT and
     * ARRIVAL_AIRPORT, and a BusStop behind DEPARTURE_BUS_STOP and ARRIVAL_BUS_STOP.
     */
    const val TRAIN_STATION = "https://schema.org/TrainStation"
    const val BUS_STOP = "https://schema.org/BusStop"
    const val BOAT_TERMINAL = "https://schema.org/BoatTerminal"

    // Lodging business and event subtypes
    const val LODGING_BUSINESS = "https://schema.org/LodgingBusiness"
    /**
     * These event subtypes are distinct from EVENT as strings, so matching any of them needs its
     * own comparison.
     */
    const val MUSIC_EVENT = "https://schema.org/MusicEvent"
    const val SPORTS_EVENT = "https://schema.org/SportsEvent"
    const val SCREENING_EVENT = "https://schema.org/ScreeningEvent"
    const val THEATER_EVENT = "https://schema.org/TheaterEvent"
    const val FESTIVAL = "https://schema.org/Festival"

    // Other classes
    const val SPORTS_TEAM = "https://schema.org/SportsTeam"
    const val AIRLINE = "https://schema.org/Airline"
    const val PROGRAM_MEMBERSHIP = "https://schema.org/ProgramMembership"
    const val POSTAL_ADDRESS = "https://schema.org/PostalAddress"
    /**
     * In schema.org a GeoCoordinates node is reached from a Place through GEO and carries
     * LATITUDE, LONGITUDE and ELEVATION.
     */
    const val GEO_COORDINATES = "https://schema.org/GeoCoordinates"

    // Reservation-status enum values
    const val RESERVATION_CONFIRMED = "https://schema.org/ReservationConfirmed"
    /**
     * Reservation-status entries name enumeration members, not classes. They appear as the object
     * of RESERVATION_STATUS rather than as an rdf:type, even though they are grouped with the
     * class IRIs.
     */
    const val RESERVATION_PENDING = "https://schema.org/ReservationPending"
    const val RESERVATION_HOLD = "https://schema.org/ReservationHold"
    const val RESERVATION_CANCELLED = "https://schema.org/ReservationCancelled"

    // Event-status enum values
    const val EVENT_SCHEDULED = "https://schema.org/EventScheduled"
    /**
     * Event-status members are the object values of EVENT_STATUS. In schema.org a rescheduled
     * event may also carry PREVIOUS_START_DATE holding its earlier start.
     */
    const val EVENT_RESCHEDULED = "https://schema.org/EventRescheduled"
    const val EVENT_POSTPONED = "https://schema.org/EventPostponed"
    const val EVENT_CANCELLED = "https://schema.org/EventCancelled"
    const val EVENT_MOVED_ONLINE = "https://schema.org/EventMovedOnline"

    // Boarding-policy enum values
    const val GROUP_BOARDING_POLICY = "https://schema.org/GroupBoardingPolicy"
    /**
     * Boarding-policy members are the object values of BOARDING_POLICY, defined with the flight
     * properties below.
     */
    const val ZONE_BOARDING_POLICY = "https://schema.org/ZoneBoardingPolicy"

    // ---- Properties --------------------------------------------------------

    // Reservation links
    const val RESERVED_TICKET = "https://schema.org/reservedTicket"
    /**
     * In schema.org reservationFor points from a reservation to the thing reserved, for example a
     * Flight node under a FlightReservation. RESERVED_TICKET points to the Ticket node instead.
     */
    const val RESERVATION_FOR = "https://schema.org/reservationFor"

    // Reservation common
    const val RESERVATION_ID = "https://schema.org/reservationId"
    /**
     * The object of this property is expected to be one of the four reservation-status IRIs above,
     * compared as exact strings.
     */
    const val RESERVATION_STATUS = "https://schema.org/reservationStatus"
    const val BOOKING_TIME = "https://schema.org/bookingTime"
    const val MODIFIED_TIME = "https://schema.org/modifiedTime"
    const val BROKER = "https://schema.org/broker"
    const val PROGRAM_MEMBERSHIP_USED = "https://schema.org/programMembershipUsed"
    const val BOARDING_GROUP = "https://schema.org/boardingGroup"
    const val PASSENGER_SEQUENCE_NUMBER = "https://schema.org/passengerSequenceNumber"
    const val PASSENGER_PRIORITY_STATUS = "https://schema.org/passengerPriorityStatus"
    const val SECURITY_SCREENING = "https://schema.org/securityScreening"

    // Reservation-for
    const val CHECKIN_TIME = "https://schema.org/checkinTime"
    const val CHECKOUT_TIME = "https://schema.org/checkoutTime"
    const val NUM_ADULTS = "https://schema.org/numAdults"
    const val NUM_CHILDREN = "https://schema.org/numChildren"
    /**
     * In schema.org departureTime and arrivalTime belong to Trip, so the same two IRIs serve
     * flights, train, bus and boat trips alike.
     */
    const val DEPARTURE_TIME = "https://schema.org/departureTime"
    const val ARRIVAL_TIME = "https://schema.org/arrivalTime"
    const val PROVIDER = "https://schema.org/provider"

    // Flight-specific
    const val FLIGHT_NUMBER = "https://schema.org/flightNumber"
    /**
     * Holds an Airport node rather than a code string. The three-letter code itself is stored on
     * that node under IATA_CODE.
     */
    const val DEPARTURE_AIRPORT = "https://schema.org/departureAirport"
    const val ARRIVAL_AIRPORT = "https://schema.org/arrivalAirport"
    const val DEPARTURE_GATE = "https://schema.org/departureGate"
    const val ARRIVAL_GATE = "https://schema.org/arrivalGate"
    const val DEPARTURE_TERMINAL = "https://schema.org/departureTerminal"
    const val ARRIVAL_TERMINAL = "https://schema.org/arrivalTerminal"
    const val AIRCRAFT = "https://schema.org/aircraft"
    /**
     * Takes GROUP_BOARDING_POLICY or ZONE_BOARDING_POLICY as its value.
     */
    const val BOARDING_POLICY = "https://schema.org/boardingPolicy"

    // Train-specific
    const val TRAIN_NUMBER = "https://schema.org/trainNumber"
    const val TRAIN_NAME = "https://schema.org/trainName"
    /**
     * The train, bus and boat variants use different predicates for their endpoints. A train
     * departure is stored under departureStation, not departureAirport, so readers must pick the
     * predicate by trip kind.
     */
    const val DEPARTURE_STATION = "https://schema.org/departureStation"
    const val ARRIVAL_STATION = "https://schema.org/arrivalStation"
    const val DEPARTURE_PLATFORM = "https://schema.org/departurePlatform"
    const val ARRIVAL_PLATFORM = "https://schema.org/arrivalPlatform"

    // Bus-specific
    const val BUS_NUMBER = "https://schema.org/busNumber"
    const val BUS_NAME = "https://schema.org/busName"
    const val DEPARTURE_BUS_STOP = "https://schema.org/departureBusStop"
    const val ARRIVAL_BUS_STOP = "https://schema.org/arrivalBusStop"

    // Boat-specific
    const val DEPARTURE_BOAT_TERMINAL = "https://schema.org/departureBoatTerminal"
    const val ARRIVAL_BOAT_TERMINAL = "https://schema.org/arrivalBoatTerminal"

    // Airport / airline attributes
    const val IATA_CODE = "https://schema.org/iataCode"

    // Event-specific
    const val DOOR_TIME = "https://schema.org/doorTime"
    /**
     * Takes one of the five event-status IRIs defined near the top of the object.
     */
    const val EVENT_STATUS = "https://schema.org/eventStatus"
    const val PREVIOUS_START_DATE = "https://schema.org/previousStartDate"
    const val PERFORMER = "https://schema.org/performer"
    const val HOME_TEAM = "https://schema.org/homeTeam"
    const val AWAY_TEAM = "https://schema.org/awayTeam"
    const val WORK_PRESENTED = "https://schema.org/workPresented"

    // Place-specific
    const val GEO = "https://schema.org/geo"

    // GeoCoordinates-specific
    const val LATITUDE = "https://schema.org/latitude"
    const val LONGITUDE = "https://schema.org/longitude"
    /**
     * Elevation completes the coordinate triple alongside LATITUDE and LONGITUDE on a
     * GeoCoordinates node.
     */
    const val ELEVATION = "https://schema.org/elevation"

    // Organization
    const val LOGO = "https://schema.org/logo"

    // PostalAddress
    const val STREET_ADDRESS = "https://schema.org/streetAddress"
    const val ADDRESS_LOCALITY = "https://schema.org/addressLocality"
    const val ADDRESS_REGION = "https://schema.org/addressRegion"
    const val POSTAL_CODE = "https://schema.org/postalCode"
    /**
     * Postal-address parts are properties of a PostalAddress node, which ADDRESS points to.
     */
    const val ADDRESS_COUNTRY = "https://schema.org/addressCountry"

    // Offer / ticket
    const val SEATING_TYPE = "https://schema.org/seatingType"

    // ProgramMembership
    const val PROGRAM_NAME = "https://schema.org/programName"
    /**
     * In schema.org a ProgramMembership carries programName and membershipNumber and is linked
     * from a reservation through PROGRAM_MEMBERSHIP_USED.
     */
    const val MEMBERSHIP_NUMBER = "https://schema.org/membershipNumber"

    // Program hosting
    const val HOSTING_ORGANIZATION = "https://schema.org/hostingOrganization"

    // Thing / CreativeWork / Person basics
    const val ADDITIONAL_NAME = "https://schema.org/additionalName"
    const val HONORIFIC_PREFIX = "https://schema.org/honorificPrefix"
    const val HONORIFIC_SUFFIX = "https://schema.org/honorificSuffix"
    /**
     * In schema.org name is defined on Thing, so this single IRI applies to every class listed in
     * this object.
     */
    const val NAME = "https://schema.org/name"
    const val DESCRIPTION = "https://schema.org/description"
    const val IMAGE = "https://schema.org/image"
    const val URL = "https://schema.org/url"
    const val IDENTIFIER = "https://schema.org/identifier"
    const val SAME_AS = "https://schema.org/sameAs"
    /**
     * Adds an extra type beyond rdf:type. The added type is given as an IRI value, not as a second
     * rdf:type triple.
     */
    const val ADDITIONAL_TYPE = "https://schema.org/additionalType"

    // CreativeWork
    const val DATE_CREATED = "https://schema.org/dateCreated"
    const val DATE_MODIFIED = "https://schema.org/dateModified"
    const val DATE_PUBLISHED = "https://schema.org/datePublished"
    const val AUTHOR = "https://schema.org/author"
    const val CREATOR = "https://schema.org/creator"
    const val PUBLISHER = "https://schema.org/publisher"
    const val GENRE = "https://schema.org/genre"
    const val KEYWORDS = "https://schema.org/keywords"

    // MediaObject
    const val CONTENT_URL = "https://schema.org/contentUrl"
    const val ENCODING_FORMAT = "https://schema.org/encodingFormat"
    /**
     * In schema.org duration is expressed in ISO 8601 duration form; for example, two and a half
     * hours is PT2H30M.
     */
    const val DURATION = "https://schema.org/duration"
    const val IN_LANGUAGE = "https://schema.org/inLanguage"
    const val THUMBNAIL_URL = "https://schema.org/thumbnailUrl"
    const val LICENSE = "https://schema.org/license"

    // Person
    const val GIVEN_NAME = "https://schema.org/givenName"
    const val FAMILY_NAME = "https://schema.org/familyName"
    const val EMAIL = "https://schema.org/email"
    const val TELEPHONE = "https://schema.org/telephone"
    /**
     * Its value may be a PostalAddress node built from the address-part properties above.
     */
    const val ADDRESS = "https://schema.org/address"
    const val MEMBER_OF = "https://schema.org/memberOf"
    const val KNOWS = "https://schema.org/knows"
    const val BIRTH_DATE = "https://schema.org/birthDate"

    // Event attendance
    const val START_DATE = "https://schema.org/startDate"
    const val END_DATE = "https://schema.org/endDate"
    /**
     * For events this usually points to a Place node, which may in turn carry ADDRESS and GEO.
     */
    const val LOCATION = "https://schema.org/location"
    const val ORGANIZER = "https://schema.org/organizer"
    const val ATTENDEE = "https://schema.org/attendee"

    // ---- Ticket (attached via reservedTicket) -----------------------------

    const val TICKET = "https://schema.org/Ticket"
    /**
     * Ticket and Seat are classes despite sitting among properties. A Ticket hangs off a
     * reservation through RESERVED_TICKET, and a Seat hangs off a Ticket through TICKETED_SEAT.
     */
    const val SEAT = "https://schema.org/Seat"
    const val TICKET_NUMBER = "https://schema.org/ticketNumber"
    const val TICKET_TOKEN = "https://schema.org/ticketToken"
    const val ISSUED_BY = "https://schema.org/issuedBy"
    const val UNDER_NAME = "https://schema.org/underName"
    const val TICKETED_SEAT = "https://schema.org/ticketedSeat"
    /**
     * Seat number, row and section are properties of the Seat node, not of the Ticket.
     */
    const val SEAT_NUMBER = "https://schema.org/seatNumber"
    const val SEAT_ROW = "https://schema.org/seatRow"
    const val SEAT_SECTION = "https://schema.org/seatSection"
    const val TOTAL_PRICE = "https://schema.org/totalPrice"
    /**
     * In schema.org the currency goes with TOTAL_PRICE as a separate triple, typically a
     * three-letter ISO 4217 code such as EUR.
     */
    const val PRICE_CURRENCY = "https://schema.org/priceCurrency"
    const val DATE_ISSUED = "https://schema.org/dateIssued"
    const val VALID_FROM = "https://schema.org/validFrom"
    /**
     * validFrom and validThrough bound the period in which the ticket can be used, independently
     * of DATE_ISSUED.
     */
    const val VALID_THROUGH = "https://schema.org/validThrough"
}
