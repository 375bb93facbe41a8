#!/bin/sh
# runlatex.sh: the LaTeX pipeline of the Phase 1 tools (ViewPro's Proposal Show and Print,
# ShowProposalAction; Send to, SendProposalAction), found in their phrs.cmd.directory.
#
#   runlatex.sh -view|-print|-ps|-pdf [-f2] [-d printer] -log <log file> <file.tex>
#
# Runs latex, then dvips, on the file in its own folder (its figures are spooled beside it),
# writing their output to the log. -view opens the PostScript with the viewer named by
# RUNLATEX_VIEWER (default gv) and returns; -print sends it to lpr (-d: the printer; -f2: the first
# page, the front cover, once more); -ps leaves the PostScript; -pdf makes the PDF (dvipdfmx).
# The callers take any standard error output, or an exit value other than 0, as a failure: the
# tools' output goes to the log only, and a failure is said on standard error (see the log).

mode= f2= printer= log=/dev/null
while [ $# -gt 1 ]; do
    case $1 in
        -view|-print|-ps|-pdf) mode=$1 ;;
        -f2) f2=1 ;;
        -d) printer=$2; shift ;;
        -log) log=$2; shift ;;
        *) echo "runlatex.sh: unknown option $1" >&2; exit 2 ;;
    esac
    shift
done
if [ -z "$mode" ] || [ ! -f "$1" ]; then
    echo "usage: runlatex.sh -view|-print|-ps|-pdf [-f2] [-d printer] -log <log file> <file.tex>" >&2
    exit 2
fi
case $log in /*) ;; *) log=$PWD/$log ;; esac
base=$(basename "$1" .tex)
cd "$(dirname "$1")" || exit 2

fail() {
    echo "runlatex.sh: $1 failed on $base.tex (see $log)" >&2
    exit 1
}

latex -interaction=nonstopmode "$base.tex" >"$log" 2>&1 </dev/null || fail latex
if [ "$mode" = -pdf ]; then
    dvipdfmx -o "$base.pdf" "$base.dvi" >>"$log" 2>&1 || fail dvipdfmx
    exit 0
fi
dvips -o "$base.ps" "$base.dvi" >>"$log" 2>&1 || fail dvips

case $mode in
    -view)
        viewer=${RUNLATEX_VIEWER:-gv}
        command -v ${viewer%% *} >/dev/null 2>&1 || fail "viewer $viewer"
        $viewer "$base.ps" >/dev/null 2>&1 </dev/null &
        ;;
    -print)
        lpr ${printer:+-P "$printer"} "$base.ps" >>"$log" 2>&1 || fail lpr
        if [ -n "$f2" ]; then
            dvips -n 1 -o "$base-cover.ps" "$base.dvi" >>"$log" 2>&1 || fail dvips
            lpr ${printer:+-P "$printer"} "$base-cover.ps" >>"$log" 2>&1 || fail lpr
        fi
        ;;
esac
exit 0
