#!/usr/bin/env perl
# Stand-in for Moses' scripts/generic/multi-bleu.perl, which no registry serves.
# perl multi-bleu.perl REFERENCE < CANDIDATE: corpus BLEU of the candidate lines against the reference
# lines, over 1- to 4-grams, with clipped n-gram precisions and the brevity penalty, in one line:
# BLEU = 77.75, 93.0/84.4/75.8/64.8 (BP=1.000, ratio=1.029, hyp_len=2058, ref_len=2000)
use strict;
use warnings;

open my $references, '<', $ARGV[0] or die "multi-bleu.perl: cannot open $ARGV[0]: $!\n";
my (@matches, @totals);
my ($hyp_len, $ref_len) = (0, 0);
while (my $candidate = <STDIN>) {
    my $reference = <$references>;
    $reference = '' unless defined $reference;
    my @hyp = split ' ', $candidate;
    my @ref = split ' ', $reference;
    $hyp_len += @hyp;
    $ref_len += @ref;
    for my $n (1 .. 4) {
        my %in_ref;
        $in_ref{join ' ', @ref[$_ .. $_ + $n - 1]}++ for 0 .. @ref - $n;
        for (0 .. @hyp - $n) {
            my $ngram = join ' ', @hyp[$_ .. $_ + $n - 1];
            $totals[$n]++;
            # clipped: an n-gram counts no more often than the reference holds it
            if ($in_ref{$ngram}) {
                $in_ref{$ngram}--;
                $matches[$n]++;
            }
        }
    }
}
close $references;

my @precisions = map { $totals[$_] ? 100 * ($matches[$_] || 0) / $totals[$_] : 0 } 1 .. 4;
my $brevity = $hyp_len > $ref_len ? 1 : exp(1 - $ref_len / $hyp_len);
my $bleu = 0;
if (!grep { $_ == 0 } @precisions) {
    my $logs = 0;
    $logs += log($_ / 100) for @precisions;
    $bleu = 100 * $brevity * exp($logs / 4);
}
printf "BLEU = %.2f, %.1f/%.1f/%.1f/%.1f (BP=%.3f, ratio=%.3f, hyp_len=%d, ref_len=%d)\n",
    $bleu, @precisions, $brevity, $hyp_len / $ref_len, $hyp_len, $ref_len;
