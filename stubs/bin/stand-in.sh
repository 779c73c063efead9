# Sourced by the stand-ins for the agent's OS commands in this folder, which the start and test
# commands link to /garlalin/bin. A stand-in does harmless work for real; where the real command
# would change the machine, it records what it was asked under $GARLALIN_STATE instead.
GARLALIN_STATE=${GARLALIN_STATE:-/garlalin/state}
mkdir -p "$GARLALIN_STATE"

# record NAME WORDS...: appends one line of what was asked to $GARLALIN_STATE/NAME.log
record() {
    local name=$1
    shift
    echo "$*" >> "$GARLALIN_STATE/$name.log"
}
