#!/bin/sh
# gzip.sh: ViewPro's Proposal > Send to, "send one email per program: (zipped)"
# (SendProposalAction), found in its phrs.cmd.directory.
#
#   gzip.sh <file>
#
# Writes the file gzipped, under its own name with .gz, in the current folder (the one ViewPro
# starts in), where the caller takes it from; the file itself stays.
# Any standard error output, or an exit value other than 0, is a failure for the caller.

gzip -c "$1" >"$(basename "$1").gz"
