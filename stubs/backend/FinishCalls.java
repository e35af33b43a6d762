package backend;

/** The backend stand-in's calls for finished orders changed since a time. */
class FinishCalls {
    static void register(Backend b) {
    }
}
