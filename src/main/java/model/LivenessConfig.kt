package model

/**
 * Settings of one liveness challenge. actionTimeout is in seconds; passedFrames is the number of
 * consecutive good frames that pass an action.
 */
class LivenessConfig {
    var actionTimeout = 10
    var actionsNumber = 3
    var maxFail = 1
    var numberOfSelfie = 1
    var jumpsAllowed = 2
    var passedFrames = 5
}
