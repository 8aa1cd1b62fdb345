package journey

/**
 * The step the server asks for next, as the app's listener hears of it.
 */
class JourneyStep(val requiredAction: String)
