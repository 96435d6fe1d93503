#!/bin/sh
echo "weps run"
