#!/bin/sh
# Stand-in for the disc burner listing program named by getBurnersAppPathname in
# REClientBurn.properties: reports one burner, one line of "ID<TAB>description".
printf 'STANDIN\tStand-in burner (copies the folder)\n'
