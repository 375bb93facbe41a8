# Ranking by the users' priority: the OB's priority (two digits) is its score, the lowest first.
set n [$orangBox getNumberOfObservationBlocks]
for {set i 0} {$i < $n} {incr i} {
    set ob [$orangBox getObSchedInfoAt $i]
    set priority [$ob getUserPriority]
    $orangBox setOBScore $i $priority "user priority $priority"
}
