#!/bin/sh
# tar.sh: ViewPro's Proposal > Send to, "send only one email" (SendProposalAction), found in its
# phrs.cmd.directory.
#
#   tar.sh <name>.tar <file>...
#
# Puts the files (given with their paths) into <name>.tar under their own names and gzips it to
# <name>.tar.gz in the current folder (the one ViewPro starts in), where the caller takes it from.
# Any standard error output, or an exit value other than 0, is a failure for the caller.

archive=$1
shift
rm -f "$archive"
for f in "$@"; do
    tar -rf "$archive" -C "$(dirname "$f")" "$(basename "$f")" || exit 1
done
gzip -f "$archive"
